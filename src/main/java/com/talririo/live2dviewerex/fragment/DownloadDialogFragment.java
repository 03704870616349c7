/*
 * Shows a cancel-only progress dialog while an OkHttp request streams the response body to a file
 * on an IO thread. show puts the URL, target path and listener into an activity-scoped ViewModel,
 * and onCreateDialog reads them back, starts the download and keeps its Disposable. Progress
 * percentages arrive on the main thread for the bar and text. Success closes the dialog and passes
 * the file on. Failure deletes the partial file and reports false with no file. The cancel button
 * disposes the download, deletes the file and calls onCancel.
 */
package com.talririo.live2dviewerex.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.talririo.live2dviewerex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL to a file with a progress bar and a cancel button, then tells the listener.
 */
public class DownloadDialogFragment extends BaseDialogFragment {
    public interface OnFinishListener {
        void onFinish(boolean isSuccess, File file);

        void onCancel();
    }

    /**
     * Holds the arguments outside the fragment, so they last as long as the activity's ViewModel,
     * for example across a configuration change, without going through a Bundle.
     */
    public static class DViewModel extends ViewModel {
        public String url;
        public String path;
        public OnFinishListener listener;
    }

    /**
     * The running download, which the cancel button disposes.
     */
    private Disposable disposable;

    public static void show(AppCompatActivity activity, String url, String path, OnFinishListener listener) {
        DViewModel viewModel = new ViewModelProvider(activity).get(DViewModel.class);
        viewModel.url = url;
        viewModel.path = path;
        viewModel.listener = listener;
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        // Not cancelable, so back presses and outside touches cannot close it. Only the cancel
        // button or the end of the download does.
        fragment.setCancelable(false);
        fragment.show(BaseFragment.getFragmentManager(activity), "download");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same activity-scoped ViewModel that show filled.
        final DViewModel viewModel = new ViewModelProvider(attachedActivity).get(DViewModel.class);
        View view = attachedActivity.getLayoutInflater().inflate(R.layout.fragment_file_download, null);
        final ProgressBar pbProgress = view.findViewById(R.id.pb_progress);
        final TextView tvProgress = view.findViewById(R.id.tv_progress);
        final File file = new File(viewModel.path);

        disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(viewModel.url).build()).execute();
                // A non-2xx response fails the stream, which takes the error path.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                // contentLength is -1 when the size is unknown. In that case no progress is
                // emitted, but the file is still written.
                long total = response.body().contentLength();
                long done = 0;
                // Creates any missing parent folders of the target path.
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // The loop also stops once the subscriber is disposed, so a cancel ends the
                    // copy at the next buffer.
                    while ((n = in.read(buffer)) != -1 && !emitter.isDisposed()) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Example: 4096 of 8192 bytes gives 4096*100/8192 = 50. The product is
                        // computed as a long, so large files do not overflow it.
                        if (total > 0) emitter.onNext((int) (done * 100 / total));
                    }
                }
                // This line is also reached after a cancel. A disposed emitter drops the
                // completion, so the finish listener is not called then.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer progress) throws Exception {
                        pbProgress.setProgress(progress);
                        tvProgress.setText(progress + "%");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Removes the partial file before telling the listener.
                        file.delete();
                        dismissAllowingStateLoss();
                        viewModel.listener.onFinish(false, null);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissAllowingStateLoss();
                        viewModel.listener.onFinish(true, file);
                    }
                });

        return new AlertDialog.Builder(attachedActivity)
                .setTitle(R.string.text_downloading)
                .setView(view)
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Disposing stops the copy loop at its next check and suppresses the
                        // success and error callbacks, so onCancel is the only call the listener
                        // gets.
                        disposable.dispose();
                        file.delete();
                        viewModel.listener.onCancel();
                    }
                })
                .create();
    }
}
