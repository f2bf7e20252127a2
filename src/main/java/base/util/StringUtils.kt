package base.util

import com.libra.Utils

/** Sizes for the server's templates. */
object StringUtils {

    /**
     * Width of the design the templates are drawn for: VirtualView's "rp" unit is
     * screen width / designWidth (VirtualView starts at 750).
     */
    @JvmStatic
    var designWidth: Int = 750
        set(value) {
            field = value
            Utils.setUedScreenWidth(value)
        }
}
