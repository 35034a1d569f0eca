package com.yw.ocwl;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that maps command labels to icons and requests a device's settings. It receives the
 * reply itself, as its own HttpRequest.ApiCallback.
 */
public class CommandN extends Activity implements HttpRequest.ApiCallback{

    private Map<String, Integer> iconByLabel;
    private int deviceId;
    int commandType;
    /**
     * Gives 24-hour time without seconds, e.g. 14:05 for 2:05 PM, in the default locale and time
     * zone. SimpleDateFormat keeps mutable state, so this shared instance belongs on one thread
     * only.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    int deliveredCount;
    int sendMode;
    private String[] contents;

    /**
     * Holds the icon and label views of one row, so a row can be rebound without looking its views
     * up again.
     */
    class ViewHolder {
        ImageView icon;
        TextView label;
    }
    /**
     * Must run after the content view is set. Before that, findViewById returns null and the
     * setBackgroundResource call throws. Both drawables come from the current App skin, so a skin
     * change only shows after this runs again.
     */
    private void applyThemeBackgrounds() {
        findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
        findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
    }
    /**
     * Keys are label texts resolved from resources when this runs, not resource ids. Lookups only
     * match text resolved under the same locale. If two ids resolve to the same text, the later
     * put wins. A label missing from the map gets null from get, which throws if unboxed straight
     * into an int.
     */
    private void initIconMap() {
        iconByLabel = new HashMap<String, Integer>();
        iconByLabel.put(getResources().getString(R.string.Set_Master_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.GPS_work_hours), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.upload_interval), R.drawable.ic_return);
        iconByLabel.put(getResources().getString(R.string.GPS_on), R.drawable.ic_shutdown);
        iconByLabel.put(getResources().getString(R.string.GPS_off), R.drawable.ic_shutdown);
        iconByLabel.put(getResources().getString(R.string.sentinel_tracking), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.sentinel_tracking_close), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.timing_tracking), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.timing_GPS_on), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.timing_GPS_off), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.Restore_factory_settings), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.back_wake_up_set), R.drawable.ic_return);
        iconByLabel.put(getResources().getString(R.string.upload_frequency), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Delete_Master_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Set_SOS_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Delete_SOS_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Search_SOS_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Revise_password), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.reg), R.drawable.ic_working_mode);
        iconByLabel.put(getResources().getString(R.string.close_door), R.drawable.ic_working_mode);
        iconByLabel.put(getResources().getString(R.string.open_door), R.drawable.ic_working_mode);
        iconByLabel.put(getResources().getString(R.string.ARM), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.DimARM), R.drawable.ic_disarm);
        iconByLabel.put(getResources().getString(R.string.oilon), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.oiloff), R.drawable.ic_off_oil);
        iconByLabel.put(getResources().getString(R.string.Set_APN), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Set_Auto_ARM_after_open_and_rest_10_mins), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.Auto_DisARM_after_closed_and_rest_10_mins), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.Start_engine_cut_ARM_by_external_power), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.Close_engine_cut_ARM_by_external_power), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.vibration_setting), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.Shake_alarm_timespan), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.Shake_alarm), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.SOS_alarm), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Set_Move_Alarm), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Disable_Move_Alarm), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Set_OverSpeed_alarm), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Disable_OverSpeed_alarm), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.SMS_GPRS_mode), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.Real_time_location_query), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Lat_lon_positioning_and_web_links), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Set_auto_continuous_positioningSMS_mode), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Disable_auto_continuous_positioningSMS_mode), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Set_GEO_Fence), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Delete_GEO_Fence), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Listen_and_talk), R.drawable.ic_monitor);
        iconByLabel.put(getResources().getString(R.string.Server_setting), R.drawable.ic_monitor);
        iconByLabel.put(getResources().getString(R.string.Restart), R.drawable.ic_speeding);
        // Restore_factory_settings was already put above with ic_fortification. This later put
        // replaces that value, so the entry ends up mapped to ic_speeding.
        iconByLabel.put(getResources().getString(R.string.Restore_factory_settings), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Language), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Timezone), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Set_Sleep_mode), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Disable_sleep), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Set_shake_alarm_times), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.Set_monitor_mode), R.drawable.ic_monitor);
        iconByLabel.put(getResources().getString(R.string.Set_positioning_mode), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Check_Current_Status), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Check_network_parameter), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Check_other_parameter), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Auto_ARM_time), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.Auto_DisARM_time), R.drawable.ic_disarm);
        iconByLabel.put(getResources().getString(R.string.Move_upload_frequency), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Rest_upload_frequency), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.ACC_ON), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.ACC_OFF), R.drawable.ic_off_oil);
        iconByLabel.put(getResources().getString(R.string.setfence), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.removefence), R.drawable.ic_disarm);
        iconByLabel.put(getResources().getString(R.string.timing_upload), R.drawable.ic_return);
        iconByLabel.put(getResources().getString(R.string.vibration_mode), R.drawable.ic_return);
        iconByLabel.put(getResources().getString(R.string.timing_openOrClose), R.drawable.ic_shutdown);
        iconByLabel.put(getResources().getString(R.string.work_model), R.drawable.ic_working_mode);
        iconByLabel.put(getResources().getString(R.string.alarmVibration), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.alarmVibrationOpen), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.alarmVibrationClose), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.authorized_person_set), R.drawable.ic_return);
        iconByLabel.put(getResources().getString(R.string.call_back), R.drawable.ic_return);
        iconByLabel.put(getResources().getString(R.string.Oil_on), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.Oil_off), R.drawable.ic_off_oil);
        iconByLabel.put(getResources().getString(R.string.HFYD), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.DYD), R.drawable.ic_off_oil);
        iconByLabel.put(getResources().getString(R.string.SMS_alter_number), R.drawable.ic_message_remind);
        iconByLabel.put(getResources().getString(R.string.set_speed_alarm), R.drawable.ic_speeding);

        iconByLabel.put(getResources().getString(R.string.Anti_detection_mode), R.drawable.ic_tance);
        iconByLabel.put(getResources().getString(R.string.Remote_restart), R.drawable.ic_restart);
        iconByLabel.put(getResources().getString(R.string.Tracking_mode), R.drawable.ic_track);
        iconByLabel.put(getResources().getString(R.string.vibration_sensitivity), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.shake_level), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.remote_control), R.drawable.ic_restart);
        iconByLabel.put(getResources().getString(R.string.center_phoneNumber), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.vox), R.drawable.ic_tance);
        iconByLabel.put(getResources().getString(R.string.position_regularly), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.close_real_time_location), R.drawable.ic_shutdown);

        iconByLabel.put(getResources().getString(R.string.changePassword), R.drawable.ic_changepassword);
        iconByLabel.put(getResources().getString(R.string.auditory_function), R.drawable.ic_listen);
        // This is a different id from Set_Master_number. If both resolve to the same text, this
        // put overwrites that entry, with the same icon either way.
        iconByLabel.put(getResources().getString(R.string.set_master_number), R.drawable.ic_number);

    }
    /**
     * Builds the GetDeviceSetInfo request with this activity as callback, so the result arrives
     * through the ApiCallback methods here. deviceId is read as it stands now and defaults to 0 if
     * it was never assigned.
     */
    private void requestDeviceSetInfo(){
        HttpRequest httpRequest = new HttpRequest(this, "http://api.tracker.example:8080/openapiv3.asmx",0,true,"GetDeviceSetInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The int is boxed into the map when this line runs, so changing deviceId afterwards does
        // not alter this request's params.
        params.put("DeviceID",deviceId);
        httpRequest.setCallback(this);
        httpRequest.setParams(params);
    }
}
