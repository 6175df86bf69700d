/*
 * Bundles an image resource id, a Class reference and an extra flag, all set once by the
 * constructor.
 */
package jp.co.prineza.myschedule.dto;

public class IconPropertyDto {
    private int mImageRes;
    /**
     * Uses a wildcard type so that any class object can be stored; getCls returns it unchanged.
     */
    private Class<?> mCls;
    private boolean mIsExtra;

    public IconPropertyDto(int imageRes, Class<?> cls, boolean isExtra) {
        mImageRes = imageRes;
        mCls = cls;
        mIsExtra = isExtra;
    }

    public int getImageRes() {
        return mImageRes;
    }

    public Class<?> getCls() {
        return mCls;
    }

    public boolean isExtra() {
        return mIsExtra;
    }
}
