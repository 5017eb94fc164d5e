/*
 * Drives the notebook list tab. initData queries notebooks by the search text and, when that text
 * is non-empty, chains an OCR query; both fill one shared Object list that the adapter renders.
 * showData and setBeifen both end in updateCount, so the selection label follows every reload or
 * mode change. Row events come back through two callbacks, one for delete and one typed (checkbox
 * change, long press), and both look rows up by position in that same list. Backup mode is held in
 * a static flag and is left via the button or an ACTION_KEYBACK broadcast; export runs an async
 * task on the checked ids behind a progress dialog.
 */
package com.dalrilor.bibinotes.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.adapter.BijiAdapter;
import com.dalrilor.bibinotes.common.BroadcastAction;
import com.dalrilor.bibinotes.common.DialogCommon;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.BijiInterface;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.iface.DeleteInterface;
import com.dalrilor.bibinotes.iface.OcrInterface;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.Ocr;
import com.dalrilor.bibinotes.task.AppAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The notebooks tab: search, list (notebooks plus OCR hits), lock/unlock and delete by long press.
 * The backup mode shows checkboxes and the export bar; back in that mode arrives as ACTION_KEYBACK.
 */
public class BijiFramement extends BaseFramement implements View.OnClickListener {

    /**
     * Read by MainActivity to turn the back key into ACTION_KEYBACK while the backup bar is shown.
     */
    public static boolean isShowBeifen = false;

    EditText edt_search;
    Button btn_search;
    TextView btn_beifen, btn_selectall, btn_zip, btn_pdf, btn_beifenlist, tx_selectcount;
    RecyclerView rc_list;
    LinearLayout ll_empty, ll_beifen;
    /**
     * Holds Biji entries first, then any Ocr entries, so code that reads a position must check the
     * element type before casting.
     */
    List<Object> data = new ArrayList<>();
    BijiAdapter adapter;

    @Override
    public int getLayoutResource() {
        return R.layout.framement_biji;
    }

    @Override
    public void initView() {
        edt_search = rootView.findViewById(R.id.edt_search);
        btn_search = rootView.findViewById(R.id.btn_search);
        btn_beifen = rootView.findViewById(R.id.btn_beifen);
        btn_selectall = rootView.findViewById(R.id.btn_selectall);
        btn_zip = rootView.findViewById(R.id.btn_zip);
        btn_pdf = rootView.findViewById(R.id.btn_pdf);
        btn_beifenlist = rootView.findViewById(R.id.btn_beifenlist);
        tx_selectcount = rootView.findViewById(R.id.tx_selectcount);
        rc_list = rootView.findViewById(R.id.rc_list);
        ll_empty = rootView.findViewById(R.id.ll_empty);
        ll_beifen = rootView.findViewById(R.id.ll_beifen);
        btn_search.setOnClickListener(this);
        btn_beifen.setOnClickListener(this);
        btn_selectall.setOnClickListener(this);
        btn_zip.setOnClickListener(this);
        btn_pdf.setOnClickListener(this);
        btn_beifenlist.setOnClickListener(this);
        // The adapter is built from data and both callbacks; initData later changes data in place
        // and then notifies the adapter.
        adapter = new BijiAdapter(getActivity(), data, deletecallback, callback);
        rc_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rc_list.setAdapter(adapter);
        // Starts outside backup mode, which also resets the static flag, clears the adapter's
        // selection and sets the count label; the adapter must already exist because setBeifen
        // uses it.
        setBeifen(false);
        // Not exported, so broadcasts from other apps do not reach it; it is unregistered in
        // onDestroy.
        ContextCompat.registerReceiver(getActivity(), keybackReceiver, new IntentFilter(BroadcastAction.ACTION_KEYBACK), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void initPresenter() {
    }

    /**
     * Reloads the notebooks matching the search box; a non-empty search also appends the OCR hits.
     */
    public void initData() {
        // The key is read once; both queries and the empty check below use this value, even if the
        // box changes while they run.
        final String key = Util.getStrbyobj(edt_search.getText()).trim();
        Biji.selectAll(new BijiInterface() {
            @Override
            public void callback(List<Biji> list) {
                // Cleared inside the callback rather than before the query, so the list keeps its
                // old rows until results arrive.
                data.clear();
                data.addAll(list);
                // With no key only notebooks are shown; otherwise the OCR hits are appended after
                // them, and showData runs once, after the second query.
                if (Util.isStringNull(key)) {
                    showData();
                    return;
                }
                Ocr.selectByConndition(new OcrInterface() {
                    @Override
                    public void callback(List<Ocr> ocrs) {
                        data.addAll(ocrs);
                        showData();
                    }
                }, key);
            }
        }, key);
    }

    void showData() {
        // Callbacks can arrive after the fragment has lost its activity; in that case the views
        // are not touched.
        if (getActivity() == null) return;
        // The empty-state view counts notebooks and OCR hits together.
        ll_empty.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
        updateCount();
    }

    void updateCount() {
        // Shows how many ids the adapter has checked, not how many rows are visible.
        tx_selectcount.setText(getString(R.string.scr_biji_selected, adapter.getCheckId().size()));
    }

    /**
     * Backup mode: checkboxes and the export bar are shown; leaving it clears the selection.
     */
    public void setBeifen(boolean show) {
        isShowBeifen = show;
        adapter.setIsshowcheckbox(show);
        // Leaving backup mode clears the checked ids, so coming back in starts with nothing
        // selected.
        if (!show) adapter.cleanbiji_ids();
        ll_beifen.setVisibility(show ? View.VISIBLE : View.GONE);
        btn_beifen.setText(show ? R.string.scr_biji_done : R.string.scr_biji_beifen);
        adapter.notifyDataSetChanged();
        updateCount();
    }

    /**
     * Turns the adapter's checked ids, kept as strings, into Integers in the same order for the
     * export tasks; e.g. "3" and "7" give {3, 7}.
     */
    Integer[] checkedIds() {
        List<String> ids = adapter.getCheckId();
        Integer[] result = new Integer[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result[i] = Util.getIntByStr(ids.get(i));
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                initData();
                break;
            case R.id.btn_beifen:
                // Toggles on the static flag, so one button both enters backup mode and leaves it
                // with the selection cleared.
                setBeifen(!isShowBeifen);
                break;
            case R.id.btn_selectall:
                // The rows are redrawn and the count refreshed here after addall.
                adapter.addall();
                adapter.notifyDataSetChanged();
                updateCount();
                break;
            case R.id.btn_zip:
            case R.id.btn_pdf:
                Integer[] ids = checkedIds();
                // When no row is checked, nothing is exported and no progress dialog opens.
                if (ids.length == 0) {
                    ToastUtil.show(getString(R.string.scr_biji_select_first));
                    return;
                }
                // Only exportcallback closes this dialog, and both tasks receive it.
                startProgressDialog();
                if (view.getId() == R.id.btn_zip) {
                    new AppAsyncTask.SaveZipDataTask(getActivity(), exportcallback).execute(ids);
                } else {
                    new AppAsyncTask.SavePdfBitmapsaveTask(getActivity(), exportcallback).execute(ids);
                }
                break;
            case R.id.btn_beifenlist:
                startActivity(BeifenActivity.class);
                break;
        }
    }

    CommonInterface exportcallback = new CommonInterface() {
        @Override
        public void callback(int position, Object object) {
        }

        @Override
        public void callback(Object object) {
            stopProgressDialog();
            // The task reports its outcome as the object; a value that converts to 1 means
            // success, and anything else shows the failure text.
            ToastUtil.show(Util.getIntByStr(object) == 1 ? getString(R.string.scr_biji_exported) : "导出失败");
        }
    };

    /**
     * 4: a checkbox changed; 5: long press on the row at the given position.
     */
    CommonInterface callback = new CommonInterface() {
        @Override
        public void callback(int type, Object object) {
            if (type == 4) {
                updateCount();
            } else if (type == 5) {
                int position = Util.getIntByStr(object);
                // The position is checked against the current list and the element must be a Biji,
                // so a long press on an OCR row or a stale position after a reload does nothing.
                if (position >= 0 && position < data.size() && data.get(position) instanceof Biji) {
                    showMenu((Biji) data.get(position));
                }
            }
        }

        @Override
        public void callback(Object object) {
        }
    };

    /**
     * Called by the adapter with a row position; it asks for confirmation before deleting, and
     * like the long-press path it ignores OCR rows and out-of-range positions.
     */
    DeleteInterface deletecallback = new DeleteInterface() {
        @Override
        public void callback(int position) {
            if (position >= 0 && position < data.size() && data.get(position) instanceof Biji) {
                confirmDelete((Biji) data.get(position));
            }
        }
    };

    /**
     * Long-press menu: lock or unlock (status 1 = locked), delete, cancel.
     */
    void showMenu(final Biji biji) {
        DialogCommon.Builder builder = new DialogCommon.Builder(getActivity());
        builder.setTitle(Util.getStrbyobj(biji.getTitle()));
        // Status 1 means locked; the same test picks the button text and, at click time, the
        // action.
        builder.setPositiveButton(biji.getStatus() == 1 ? "解锁" : "锁定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (biji.getStatus() == 1) {
                    // Unlocking passes the page number and page type as well as the id; locking
                    // passes only the id.
                    Biji.unlockBiji(biji.getId(), biji.getPageno(), biji.getPagetype());
                } else {
                    Biji.lockBiji(biji.getId());
                }
                // Reloads with the current search text so the new status shows.
                initData();
            }
        });
        builder.setmiddleButtonClickListener("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                confirmDelete(biji);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    void confirmDelete(final Biji biji) {
        DialogCommon.Builder builder = new DialogCommon.Builder(getActivity());
        builder.setTitle("确定删除这本笔记？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Biji.deletebiji(biji.getId());
                // Checked ids are held as strings, so the id is turned into one before it is
                // removed.
                adapter.getCheckId().remove("" + biji.getId());
                initData();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private final BroadcastReceiver keybackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Back pressed in backup mode leaves that mode and clears the selection.
            setBeifen(false);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, so changes made on other screens show on return.
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the tab becomes visible again, not when it is hidden.
        if (!hidden) initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is static and would otherwise keep its last value after this fragment is gone.
        isShowBeifen = false;
        getActivity().unregisterReceiver(keybackReceiver);
    }
}
