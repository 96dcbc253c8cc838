// Stand-in for the EasyValidation library, which is not served: checks an EditText's text against
// the rules given and calls the success callback, or the error callback with the first broken rule.
package com.wajahatkarim3.easyvalidation.core.view_ktx

import android.widget.EditText

fun EditText.validator() = Validator(text.toString())

class Validator(private val text: String) {
    private val rules = ArrayList<Pair<(String) -> Boolean, String>>()
    private var onSuccess: () -> Unit = {}
    private var onError: (String) -> Unit = {}

    fun nonEmpty() = rule("Can't be empty!") { it.isNotEmpty() }

    fun atleastOneNumber() = rule("At least one number is required") { s -> s.any { it.isDigit() } }

    fun atleastOneLowerCase() = rule("At least one lower case letter is required") { s -> s.any { it.isLowerCase() } }

    fun minLength(length: Int) = rule("Length should be at least $length") { it.length >= length }

    fun addSuccessCallback(callback: () -> Unit) = apply { onSuccess = callback }

    fun addErrorCallback(callback: (String) -> Unit) = apply { onError = callback }

    fun check(): Boolean {
        val broken = rules.firstOrNull { !it.first(text) }
        if (broken == null) onSuccess() else onError(broken.second)
        return broken == null
    }

    private fun rule(message: String, passes: (String) -> Boolean) = apply { rules.add(passes to message) }
}
