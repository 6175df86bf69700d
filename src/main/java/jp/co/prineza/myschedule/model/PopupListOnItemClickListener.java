/*
 * Receives the chosen item type and its status or choice ID.
 */
package jp.co.prineza.myschedule.model;

public interface PopupListOnItemClickListener
{
	void onItemClick( int id, int status );
}
