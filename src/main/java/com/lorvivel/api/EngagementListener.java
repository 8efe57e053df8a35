/*
 * Callback interface for engagement state changes and for engagement lists after they are loaded
 * or saved.
 */
package com.lorvivel.api;

import com.lorvivel.core.engagement.Engagement;

import java.util.List;

public interface EngagementListener {
    void onStateChanged(boolean state);

    void onEngagementsLoaded(List<Engagement> list);

    void onEngagementsSaved(List<Engagement> list);
}
