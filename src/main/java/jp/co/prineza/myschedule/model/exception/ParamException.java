/*
 * Unchecked exception that adds no fields, message or constructors of its own.
 */
package jp.co.prineza.myschedule.model.exception;

public class ParamException extends RuntimeException {
}
