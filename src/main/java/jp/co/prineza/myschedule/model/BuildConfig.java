package jp.co.prineza.myschedule.model;

/**
 * ビルド設定
 */
public final class BuildConfig {
    /** ビルド種別（"debug"／"release"：本番URL、それ以外：テストURL） */
    public static final String BUILD_TYPE = "release";
}
