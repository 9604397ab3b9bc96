/*
 * Abstract activity base that adds nothing beyond PinLockActivity.
 */
package app.web;

public abstract class WebHostBase extends PinLockActivity {}
