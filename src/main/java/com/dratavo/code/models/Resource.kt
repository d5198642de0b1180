package com.dratavo.code.models

/**
 * State of a cloud request as observed by a screen: data holds the response on success, message
 * the error text on failure.
 */
class Resource(val status: Status, val data: Any?, val message: String?)
