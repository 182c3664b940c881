/*
 * Extends the base view model so subclasses expose item-state LiveData keyed by view type.
 */
package app.ui.base

import android.content.Context
import androidx.lifecycle.LiveData
import model.ItemState

abstract class BaseDataViewModel(context: Context) : BaseViewModel(context) {
    abstract fun getItemLiveData(viewType: Int): LiveData<ItemState>
}
