// Stand-in for Hauler's DragDirection (com.thefuntasty.hauler, not served on Maven Central): the
// direction of a drag that dismissed a HaulerView.
package com.thefuntasty.hauler;

public enum DragDirection {
    UP,
    DOWN
}
