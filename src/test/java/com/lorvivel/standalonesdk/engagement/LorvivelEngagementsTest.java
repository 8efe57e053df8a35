package com.lorvivel.standalonesdk.engagement;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkBackend;
import com.galtarel.shamir.Waiting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.google.gson.JsonObject;
import com.lorvivel.api.AttributeUtils;
import com.lorvivel.api.EngagementStore;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.VolleyManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * What the host app tags and the user attributes it sets are stored, then sent with the next
 * data sync and cleared.
 */
@RunWith(AppTestRunner.class)
public class LorvivelEngagementsTest extends WithSdkBackend {

    @Test
    public void taggedFeaturesAndUserAttributesReachTheBackendWithTheNextSync() throws Exception {
        assertEquals(LorvivelEngagements.ERROR_CLIENT_ENGAGEMENT_DISABLED, LorvivelEngagements.tagEngagementFeature(context, "checkout", "shop", EngagementFeatureAction.SUCCESS, null));
        SdkPreferences.getInstance(context).setEngagementEnabled(true);
        AttributeUtils.setAttributeEnabled(context, true);

        assertEquals(LorvivelEngagements.ERROR_CLIENT_INVALID_FEATURE_NAME_PARAM, LorvivelEngagements.tagEngagementFeature(context, "check out", "shop", EngagementFeatureAction.START, null));
        assertEquals(LorvivelEngagements.SUCCESS, LorvivelEngagements.tagEngagementFeature(context, "checkout", "shop", EngagementFeatureAction.SUCCESS, "u7"));
        assertEquals(LorvivelEngagements.SUCCESS, LorvivelEngagements.tagEngagementAttempt(context, "opened_offer", "offers", null));
        EngagementPlatformAdapter.setEngagementAttribute(context, new EngagementUserAttribute.Builder().setParam("height", "180cm").build());
        EngagementPlatformAdapter.setEngagementAttribute(context, new EngagementUserAttribute.Builder().inc("points", 5).build());

        context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_DATA_SYNC_REQUIRED").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Waiting.until("engagements and attributes sent and cleared", () -> EngagementStore.loadRecent(context, 1).isEmpty()
                && SdkPreferences.getInstance(context).getUserAttribute().toJson().length() == 0);

        JsonObject feature = backend.received("api/logging/engagements").get(0).getAsJsonArray("engagements").get(1).getAsJsonObject();
        assertEquals("checkout", feature.get("name").getAsString());
        assertEquals("success", feature.get("action").getAsString());
        JsonObject attributes = backend.received("api/v1/meps/braze/users/attributes").get(0).getAsJsonArray("attributes").get(0).getAsJsonObject();
        assertEquals("180cm", attributes.get("height").getAsString());
        assertEquals(5, attributes.getAsJsonObject("points").get("inc").getAsInt());
    }

    @Test
    public void anAttributeSetWhileTheUploadIsUnderWayIsKeptAfterIt() throws Exception {
        AttributeUtils.setAttributeEnabled(context, true);
        EngagementPlatformAdapter.setEngagementAttribute(context, new EngagementUserAttribute.Builder().setParam("height", "180cm").build());
        CountDownLatch answered = new CountDownLatch(1);
        VolleyManager.getInstance(context).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request.getUrl().endsWith("users/attributes"))
                answered.countDown();
        });
        context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_DATA_SYNC_REQUIRED").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered.await(10, TimeUnit.SECONDS));

        EngagementPlatformAdapter.setEngagementAttribute(context, new EngagementUserAttribute.Builder().setParam("eyes", "green").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.received("api/v1/meps/braze/users/attributes").size());
        assertEquals("green", SdkPreferences.getInstance(context).getUserAttribute().toJson().optString("eyes"));
    }

    @Test
    public void aTimedOutAttributeUploadIsNotSentAgain() throws Exception {
        AttributeUtils.setAttributeEnabled(context, true);
        EngagementPlatformAdapter.setEngagementAttribute(context, new EngagementUserAttribute.Builder().setParam("height", "180cm").build());
        AtomicReference<Request<?>> upload = new AtomicReference<>();
        VolleyManager.getInstance(context).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("users/attributes"))
                upload.set(request);
        });
        context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_DATA_SYNC_REQUIRED").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Waiting.until("the upload and its answer", () -> upload.get() != null
                && SdkPreferences.getInstance(context).getUserAttribute().toJson().length() == 0);
        try {
            upload.get().getRetryPolicy().retry(new TimeoutError());
            fail("a timed-out upload would be sent again");
        } catch (TimeoutError expected) {
        }
    }
}
