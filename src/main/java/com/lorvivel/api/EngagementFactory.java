/*
 * Builds the four engagement kinds that EngagementReporter tracks, stamping each with the approval
 * code and access token passed in. Callers get the base Engagement type, so the concrete class
 * decides how it serialises and stores itself.
 */
package com.lorvivel.api;

import android.text.TextUtils;

import com.lorvivel.core.engagement.Engagement;
import com.lorvivel.core.engagement.EventEngagement;
import com.lorvivel.core.engagement.SimpleEngagement;
import com.lorvivel.core.engagement.SwitchEngagement;

public class EngagementFactory {
    public EngagementFactory(){}

    /**
     * pkgName is stored as the feature's action.
     */
    public Engagement createFeatureEngagement(String name, String tag, String pkgName, String optionalSenderId, String approvalCode, String accessToken) {
        FeatureEngagement engage = new FeatureEngagement();
        engage.setName(name);
        engage.setTag(tag);
        engage.setAction(pkgName);
        engage.setAccessToken(accessToken);
        engage.setApprovalCode(approvalCode);
        // TextUtils.isEmpty treats null and "" alike, so the sender id is left unset in both cases
        // instead of being stored as an empty value.
        if(!TextUtils.isEmpty(optionalSenderId))engage.setSenderId(optionalSenderId);
        return engage;
    }

    public Engagement createSwitchEngagement(boolean value, String approvalCode, String accessToken){
        // The boolean goes to the SwitchEngagement constructor; the other kinds take no
        // constructor arguments.
        SwitchEngagement engage = new SwitchEngagement(value);
        engage.setApprovalCode(approvalCode);
        engage.setAccessToken(accessToken);
        return engage;
    }

    public Engagement createSimpleEngagement(String approvalCode, String accessToken){
        SimpleEngagement engage = new SimpleEngagement();
        engage.setApprovalCode(approvalCode);
        engage.setAccessToken(accessToken);
        return engage;
    }

    public Engagement createEventEngagement(String name, String tag ,String optionalSenderId, String approvalCode, String accessToken){
        EventEngagement engage = new EventEngagement();
        engage.setName(name);
        engage.setTag(tag);
        engage.setAccessToken(accessToken);
        engage.setApprovalCode(approvalCode);
        if (!TextUtils.isEmpty(optionalSenderId)) engage.setSenderId(optionalSenderId);
        return engage;
    }
}
