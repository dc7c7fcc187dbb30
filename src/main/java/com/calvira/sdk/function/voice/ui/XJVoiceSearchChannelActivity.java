/*
 * Searches voice rooms by the id the user types and lists the matches; tapping a result's add
 * control opens the voice channel page for that room and closes this one. The search button copies
 * the text into one reused request, which is sent through lifecycleHelper. A successful response's
 * data list is put in a new adapter, replacing the shown results, and failures are ignored.
 */
package com.calvira.sdk.function.voice.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.ItemClickListener;
import com.calvira.sdk.VoiceChannelAdapter;
import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.entity.VoiceCheat;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.VoiceCheatRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;

import java.util.List;

/**
 * 房间搜索
 */

public class XJVoiceSearchChannelActivity extends BaseXJActivity {

    /**
     * Created in initData and reused; each search changes only searchKey.
     */
    private VoiceCheatRequest searchRequest;

    @Inject("tv_back")
    private TextView tvBack;

    @Inject("tv_title")
    private TextView tvTitle;

    @Inject("tv_search")
    private TextView tvSearch;

    @Inject("lv_list")
    private ListView lvList;

    @Inject("et_channel_id")
    private EditText etChannelId;

    @Override
    protected String getLayoutName() {
        return "activity_xj_search_voice_channel";
    }

    private void showResults(final List results) {
        // A new adapter is made for each result set. The click handler acts only when the tapped
        // view's id matches "tv_add", resolved by name, so other taps in a row are ignored.
        VoiceChannelAdapter adapter = new VoiceChannelAdapter(ActivityTracker.getInstance().getActivity(), results, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int resId) {
                if (resId == ReflectResource.getInstance(XJVoiceSearchChannelActivity.this).getWidgetViewID("tv_add")) {
                    VoiceCheat entity = (VoiceCheat) results.get(position);
                    enterChannel(entity);
                    finish();
                }
            }
        });
        lvList.setAdapter(adapter);
    }

    private void searchChannels() {
        // The response data is cast to a List and shown; on failure the previous results stay on
        // screen.
        lifecycleHelper.execute(ApiCalls.searchVoiceRooms(searchRequest), new HttpClient.ResponseCallback<DataResponse>() {

            @Override
            public void onSuccess(final DataResponse result) {
                showResults((List)result.data);
            }

            @Override
            public void onFailure(XJNetworkException error) {

            }
        });
    }

    @Override
    protected void initData() {
        searchRequest = new VoiceCheatRequest();
    }

    @Override
    protected void initViews() {
        tvTitle.setText("搜索房间");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String roomId = etChannelId.getText().toString();
                // Only empty input is rejected; any other text, including spaces, is sent as the
                // search key.
                if (TextUtils.isEmpty(roomId)) {
                    ToastUtil.showToast("请输入正确的房间号！", XJVoiceSearchChannelActivity.this);
                    return;
                }
                searchRequest.searchKey = roomId;
                searchChannels();
            }
        });
    }

    public static Intent createIntent(Activity caller) {
        return new Intent(caller, XJVoiceSearchChannelActivity.class);
    }

    private void enterChannel(VoiceCheat entity) {
        // A null entity is replaced with a default room id and token before the channel page
        // opens.
        if (entity == null) {
            entity = new VoiceCheat();
            entity.roomId = "test123456";
            entity.token = "YOUR_VOICE_CHANNEL_TOKEN";
        }
        // Opens the channel page for the chosen room and closes the search page, so going back
        // does not return here.
        Intent intent = XJVoiceChannelActivity.createIntent(this, entity);

        startActivity(intent);
        finish();
    }
}
