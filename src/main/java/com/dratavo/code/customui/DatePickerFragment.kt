/*
 * Turns an optional "yyyy-MM-dd" string into the starting date of a platform DatePickerDialog and
 * passes the chosen date to the listener. Calendar and DatePickerDialog count months from 0, so
 * the month is shifted down by one going in and up by one coming out.
 */
package com.dratavo.code.customui

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * Date picker that opens on initialDate ("yyyy-MM-dd"), or on today when it is empty. The listener
 * gets the month 1-based (January = 1).
 */
class DatePickerFragment(private val initialDate: String, private val listener: Listener) :
    DialogFragment(), DatePickerDialog.OnDateSetListener {

    interface Listener {
        fun onDateSet(year: Int, month: Int, day: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)

        // Parts that are not numbers are dropped: "2020-xx-05" leaves two parts and the dialog
        // opens on today, while "2020-03-05" gives year 2020, month index 2 and day 5.
        val parts = initialDate.split("-").mapNotNull { it.toIntOrNull() }
        if (parts.size == 3) {
            year = parts[0]
            month = parts[1] - 1
            day = parts[2]
        }
        return DatePickerDialog(requireContext(), this, year, month, day)
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        listener.onDateSet(year, month + 1, dayOfMonth)
    }
}
