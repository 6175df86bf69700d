/*
 * Holds an error flag and its message, both public and mutable.
 */
package jp.co.prineza.myschedule.model;

public class ReturnValue {
    public boolean error_ = false;
    public String errorMessage_ = null;
}
