/*
 * Adds to ReturnValue a public jsonString_ field that starts as null.
 */
package jp.co.prineza.myschedule.model;

public class DoPostReturnValue extends ReturnValue {

	public String	jsonString_	= null;

}
