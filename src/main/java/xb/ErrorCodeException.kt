/*
 * Carries a bridge error code, which also serves as the exception message.
 */
package xb

class ErrorCodeException(val code: String) : Exception(code)
