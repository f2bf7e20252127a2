/*
 * ViewModelProvider.Factory whose create throws NullPointerException for any requested class,
 * never returning a view model.
 */
package tech.belvatix.lifecycle.extensions.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CreateViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        throw NullPointerException()
    }
}
