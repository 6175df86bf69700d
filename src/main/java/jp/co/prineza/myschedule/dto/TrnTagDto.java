/*
 * Holds one tag record: id, type, name, an fkTrnTagName reference, last-modified text and a
 * deleted flag, all set once by the constructor.
 */
package jp.co.prineza.myschedule.dto;

public class TrnTagDto {
	private int Id_ = 0;
	private int Type_ = 0;
	private String Name_ = null;
	private int fkTrnTagName_ = 0;
	private String LastModDate_ = null;
	/**
	 * A boolean deletion flag, unlike the int mDeleted kept by TrnTimeDeleteDto and its
	 * subclasses.
	 */
	private boolean IsDeleted_ = false;
	
	public TrnTagDto(int id__, int type__, String name__, int fkTrnTagName__, String lastModDate__, boolean isDeleted__) {
		super();
		Id_ = id__;
		Type_ = type__;
		Name_ = name__;
		fkTrnTagName_ = fkTrnTagName__;
		LastModDate_ = lastModDate__;
		IsDeleted_ = isDeleted__;
	}
	
	public int getId(){
		return this.Id_;
	}

	public int getType(){
		return this.Type_;
	}
	
	public String getName(){
		return this.Name_;
	}
	
	public int getFkTrnTagName(){
		return this.fkTrnTagName_;
	}
	
	public String getLastModDate(){
		return this.LastModDate_;
	}
	
	public boolean isDeleted(){
		return this.IsDeleted_;
	}

}
