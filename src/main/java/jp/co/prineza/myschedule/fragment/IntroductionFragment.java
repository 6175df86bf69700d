/*
 * Shows one introduction image scaled to the screen. The file name travels in the arguments
 * Bundle. onCreateView builds a full-size ImageView and resolves the name against
 * MyResources.getImgPath. It then hands the path and the display width and height to
 * ResizeBitmapWorkerAsyncTask, which is given the ImageView to fill. The view is returned at once,
 * before the task has run.
 */
package jp.co.prineza.myschedule.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import jp.co.prineza.myschedule.asynctask.ResizeBitmapWorkerAsyncTask;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyResources;

/**
 * イントロダクションの画像1枚を画面いっぱいに表示するFragmentです。
 * 画像はリソースフォルダ（files/res/img）から読み込みます。
 */
public class IntroductionFragment extends Fragment {

    /** 引数：画像ファイル名 */
    private static final String ARG_FILE_NAME = "file_name";

    /**
     * インスタンス化します。
     * @param fileName 画像ファイル名（img フォルダ内）
     * @return Fragment
     */
    public static Fragment newInstance(String fileName) {
        Bundle args = new Bundle();
        args.putString(ARG_FILE_NAME, fileName);

        IntroductionFragment fragment = new IntroductionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The name is read back from the Bundle set in newInstance, so a fragment recreated by the
        // system still knows its image.
        String fileName = getArguments().getString(ARG_FILE_NAME);
        String path = new File(MyResources.getImgPath(getActivity()), fileName).getPath();
        // 大きい画像のため、画面の大きさに縮小して別スレッドで読み込む
        ResizeBitmapWorkerAsyncTask task = new ResizeBitmapWorkerAsyncTask(imageView);
        // The task takes string parameters in the order path, width, height, so the display size
        // is converted with Integer.toString.
        task.execute(path,
                Integer.toString(Common.getDisplayWidth(getActivity())),
                Integer.toString(Common.getDisplayHeight(getActivity())));

        return imageView;
    }
}
