/*
 * Phase of a cloud request, as held in Resource.status.
 */
package com.dratavo.code.models

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
