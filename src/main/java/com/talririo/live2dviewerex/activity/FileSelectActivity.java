package com.talririo.live2dviewerex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.live2dviewerex.AppDefine;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.adapter.BaseAdapter;
import com.talririo.live2dviewerex.adapter.FileAdapter;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.fragment.UserDialogFragment;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.util.Live2DUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSelectActivity extends BaseRxActivity {
    private static File lastDir = Environment.getExternalStorageDirectory();

    /** 当前显示的目录 */
    private File curDir;

    /** 是否选择目录 */
    private boolean selectDir;

    /** 是否以网格视图显示 */
    private boolean gridView;

    /** 是否多选 */
    private boolean multiSelect;

    /** 文件过滤器 */
    private String[] filters;

    private boolean free;   //免费

    private TextView tvDir;

    private FileAdapter adapter;

    private static OnSelectedListener selectedListener;

    /**
     * 启动
     */
    public static void start(Context context, String title, boolean selectDir, boolean gridView, boolean multiSelect, String[] filter, OnSelectedListener listener, boolean free){
        selectedListener = listener;

        Intent i = new Intent(context, FileSelectActivity.class);
        i.putExtra("title", title);
        i.putExtra("selectDir", selectDir);
        i.putExtra("gridView", gridView);
        i.putExtra("multiSelect", multiSelect);
        i.putExtra("filters", filter);
        i.putExtra("free", free);

        context.startActivity(i);
    }

    @Override
    protected void onEventReceived(RxEventData event) {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_file_select);
        initToolbar();

        String title = getIntent().getStringExtra("title");
        getSupportActionBar().setTitle(title);

        selectDir = getIntent().getBooleanExtra("selectDir", false);
        gridView = getIntent().getBooleanExtra("gridView", false);
        multiSelect = getIntent().getBooleanExtra("multiSelect", false);
        filters = getIntent().getStringArrayExtra("filters");
        free = getIntent().getBooleanExtra("free", false);
        if(gridView) {
            curDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }
        else {
            curDir = lastDir;
        }
        tvDir = findViewById(R.id.tvDir);

        RecyclerView rv = findViewById(R.id.rview);
        if(gridView) {
            // 网格形式显示
            rv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        }
        else {
            rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        adapter = new FileAdapter(getActivity(), gridView, multiSelect);
        adapter.setItemList(generateFileList());
        rv.setAdapter(adapter);

        // 设置点击监听器
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                FileAdapter.FileInfo info = adapter.getItem(position);
                if (info.file.isDirectory()) {  //目录则跳入下级目录
                    curDir = info.file;
                    refreshList();
                } else {  //文件则选定并返回
                    applyAndQuit(new String[]{info.file.getAbsolutePath()});
                }
            }
        });

        tvDir.setText(curDir.getAbsolutePath());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(multiSelect) {
            // 多选
            menu.add(0, 100, 0, getString(R.string.text_select_all_clear))
                    .setIcon(R.drawable.checkbox_multiple_marked)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 101, 0, getString(R.string.text_confirm))
                    .setIcon(R.drawable.ic_check)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if(selectDir) {
            // 选目录
            menu.add(0, 101, 0, getString(R.string.text_confirm))
                    .setIcon(R.drawable.ic_check)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && !curDir.getAbsolutePath().equals("/")){
            // 跳出上级目录
            curDir = curDir.getParentFile();
            refreshList();

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
        case 100:
            // 全选或全不选
            adapter.selectAllOrClear();
            return true;

        case 101:
            // 选中当前目录或已勾选的项目
            applyAndQuit(selectDir ? new String[]{curDir.getAbsolutePath()} : getCheckedFiles());

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyAndQuit(final String[] files){
        if(files == null || files.length == 0) {
            finish();
            return;
        }
        if(!gridView) lastDir = curDir;

        if(free){
            // 免费则直接传递
            if(selectedListener != null) {
                selectedListener.onSelected(files);
            }

            finish();
        }else{
            // 否则检查用户认证和点数
            UserDialogFragment.checkUserAuthAndPoint(this,
                    files.length,
                    UnityMessenger.get().adSetting.importCostPoint, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedListener != null) {
                        selectedListener.onSelected(files);
                    }
                    finish();
                }
            });
        }
    }

    private String[] getCheckedFiles(){
        FileAdapter.FileInfo[] checkedItems = adapter.getCheckedItems();

        List<String> paths = new ArrayList<String>();
        for(FileAdapter.FileInfo item : checkedItems){
            paths.add(item.file.getAbsolutePath());
        }

        return paths.toArray(new String[0]);
    }

    /** 刷新文件列表并更新当前目录 */
    private void refreshList(){
        adapter.setItemList(generateFileList());
        adapter.notifyDataSetChanged();
        tvDir.setText(curDir.getAbsolutePath());
    }

    /** 生成文件列表 */
    private List<FileAdapter.FileInfo> generateFileList(){
        List<FileAdapter.FileInfo> playerInfoList = new ArrayList<FileAdapter.FileInfo>();

        // 获取当前目录下的文件和文件夹
        File[] files = curDir.listFiles(new MyFileFilter());

        // 如果不是根目录，顶端加入返回上层目录项
        if(!curDir.getAbsolutePath().equals("/")){
            playerInfoList.add(new FileAdapter.FileInfo(
                    curDir.getParentFile(),
                    "..",
                    gridView ? R.drawable.ic_back_48dp : R.drawable.ic_back_24dp,
                    false));
        }

        if(files == null){ return playerInfoList; }

        // 过滤出目录并排序
        List<FileAdapter.FileInfo> dirList = new ArrayList<FileAdapter.FileInfo>();
        for(File f : files){
            if(f.isDirectory() && !f.getName().startsWith(".")){
                dirList.add(new FileAdapter.FileInfo(
                        f,
                        f.getName(),
                        gridView ? R.drawable.ic_folder_48dp : R.drawable.ic_folder_24dp,
                        selectDir));
            }
        }
        sort(dirList);
        playerInfoList.addAll(dirList);

        // 不是选择目录的话
        if(!selectDir){
            // 过滤出文件
            List<FileAdapter.FileInfo> fileList = new ArrayList<FileAdapter.FileInfo>();
            for(File f : files){
                if(f.isDirectory() || f.getName().startsWith(".")) {
                    continue;
                }

                if(gridView && Live2DUtil.isType(f.getName(), AppDefine.TYPE_BG)){
                    // 网格显示的背景图片以文件路径显示缩略图
                    fileList.add(new FileAdapter.FileInfo(
                            f,
                            f.getName(),
                            f.getAbsolutePath(),
                            !selectDir));
                } else {
                    fileList.add(new FileAdapter.FileInfo(
                            f,
                            f.getName(),
                            R.drawable.ic_file_24dp,
                            !selectDir));
                }
            }
            sort(fileList);
            playerInfoList.addAll(fileList);
        }

        return playerInfoList;
    }

    private void sort(List<FileAdapter.FileInfo> fileList){
        Collections.sort(fileList, new Comparator<FileAdapter.FileInfo>() {
            @Override
            public int compare(FileAdapter.FileInfo o1, FileAdapter.FileInfo o2) {
                return o1.title.compareTo(o2.title);
            }
        });
    }

    class MyFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // 文件必须是指定类型
            return filters == null
                    || pathname.isDirectory()
                    || Live2DUtil.isType(pathname.getName(), filters);
        }
    }

    public interface OnSelectedListener {
        /** 选择文件事件
         * @param paths 文件路径列表
         * */
        void onSelected(String[] paths);
    }
}
