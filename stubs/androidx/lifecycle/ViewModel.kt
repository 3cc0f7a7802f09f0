// Stand-in for the lifecycle library's ViewModel, the saved-state handles view model
// (SavedStateHandlesVM) and the view-model factory interface (ViewModelProvider.Factory: create
// makes a model of the class).
package androidx.lifecycle

import viewmodel.CreationExtras

abstract class ViewModel

class SavedStateHandlesVM : ViewModel()

class ViewModelProvider {
    interface Factory {
        fun create(modelClass: Class<*>, extras: CreationExtras): ViewModel
    }
}
