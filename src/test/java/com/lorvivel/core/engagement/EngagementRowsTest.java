package com.lorvivel.core.engagement;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.lorvivel.api.EngagementFactory;
import com.lorvivel.api.EngagementStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngagementRowsTest {

    @Test
    public void storedEngagementsReadBackAsTheirKindForTheSync() {
        Context context = RuntimeEnvironment.getApplication();
        EngagementFactory factory = new EngagementFactory();
        EngagementStore.saveEngagement(context, factory.createFeatureEngagement("checkout", "shop", "success", "u7", "code", "token"));
        EngagementStore.saveEngagement(context, factory.createSwitchEngagement(true, "code", "token"));

        List<Engagement> recent = EngagementStore.loadRecent(context, 10);
        JSONObject optIn = recent.get(0).toJson();
        JSONObject feature = recent.get(1).toJson();
        assertEquals("switch", optIn.optString("type"));
        assertEquals(true, optIn.optBoolean("value"));
        assertEquals("feature", feature.optString("type"));
        assertEquals("checkout", feature.optString("name"));
        assertEquals("success", feature.optString("action"));
        assertEquals("token", feature.optString("accessToken"));

        assertEquals(2, EngagementStore.deleteRange(context, recent));
    }
}
