/*
 * Extends IdNameDto with a tagged flag. Unlike the inherited id and name, the flag can be changed
 * later through setIsTagged.
 */
package jp.co.prineza.myschedule.dto;

public class IdNameCheckDto extends IdNameDto {
    private boolean IsTagged_ = false;

    public IdNameCheckDto(int id_, String name_, boolean isTagged) {
        super(id_, name_);
        IsTagged_ = isTagged;
    }

    public boolean isTagged() {
        return IsTagged_;
    }

    public void setIsTagged(boolean checked) {
        IsTagged_ = checked;
    }
}
