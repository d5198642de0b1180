/*
 * Builds view models for ViewModelProvider. Only ResultViewModel is supported, and each one gets a
 * new MainRepository over the shared apiHelper.
 */
package com.dratavo.code.models

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.analysisresult.ResultViewModel
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.MainRepository

/**
 * Creates the view models that talk to the cloud through apiHelper.
 */
class ViewModelFactory(private val apiHelper: ApiHelper) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ResultViewModel::class.java)) {
            return ResultViewModel(MainRepository(apiHelper)) as T
        }
        // Asking for any other class fails at creation time.
        throw IllegalArgumentException("Unknown class name")
    }
}
