package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.object.Node2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's nodes. Each row keeps the node's JSON (Node2.toJson) in node_data, with the columns
 * that are searched on beside it: lorvivel_id, related_node_id, isMe, and node_type, which holds
 * the node's kind ("location", "device", "person"). An in-memory copy of all nodes serves the
 * event engine (getCachedNodes).
 */
public class NodeTable extends BaseTableHandler {

    public static final String TABLE_NAME = "nodes";

    private static NodeTable instance;

    private final Context context;
    private List<Node2> cachedNodes;

    private NodeTable(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NodeTable getInstance(Context context) {
        if (instance == null) {
            instance = new NodeTable(context);
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    /**
     * Stores the node, replacing a stored node with the same Lorvivel id.
     */
    public long insertNode(Node2 node, Context context) {
        if (node.lorvivelId != null) {
            deleteNode(context, node.lorvivelId);
        }
        cachedNodes = null;
        return DatabaseHandler.getInstance(context).insert(getTableName(), toValues(node));
    }

    /**
     * Rewrites the stored node with the same Lorvivel id, or stores it when there is none.
     */
    public void updateNode(Context context, Node2 node) {
        int updated = node.lorvivelId == null ? 0 : DatabaseHandler.getInstance(context).update(getTableName(), toValues(node), "lorvivel_id = ?", new String[]{node.lorvivelId});
        cachedNodes = null;
        if (updated == 0) {
            insertNode(node, context);
        }
    }

    public int deleteNode(Context context, String lorvivelId) {
        cachedNodes = null;
        return DatabaseHandler.getInstance(context).delete(getTableName(), "lorvivel_id = ?", new String[]{lorvivelId});
    }

    @Override
    public void clearAll(Context context) {
        cachedNodes = null;
        super.clearAll(context);
    }

    public ArrayList<Node2> getNodesByType(Context context, String type) {
        return query(context, "node_type = ?", type);
    }

    public Node2 findNodeByLorvivelId(Context context, String lorvivelId) {
        return lorvivelId == null ? null : first(query(context, "lorvivel_id = ?", lorvivelId));
    }

    public Node2 findNodeByRelatedId(Context context, String relatedId) {
        return relatedId == null ? null : first(query(context, "related_node_id = ?", relatedId));
    }

    /**
     * The node that stands for the user, or null when none is marked.
     */
    public Node2 getMe(Context context) {
        return first(query(context, "isMe = ?", "1"));
    }

    public void loadCachedNodes(Context context) {
        cachedNodes = query(context, null, null);
    }

    /**
     * All stored nodes, read once and kept until the table changes.
     */
    public List<Node2> getCachedNodes() {
        if (cachedNodes == null) {
            loadCachedNodes(context);
        }
        return cachedNodes;
    }

    private static Node2 first(ArrayList<Node2> nodes) {
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    private ContentValues toValues(Node2 node) {
        ContentValues values = new ContentValues();
        values.put("lorvivel_id", node.lorvivelId);
        values.put("related_node_id", node.relatedId);
        values.put("node_type", node.type);
        values.put("type", node.typeCode);
        values.put("vendor", node.vendor);
        values.put("device_id", node.deviceId);
        values.put("isMe", node.isMe ? 1 : 0);
        values.put("node_data", node.toJson().toString());
        values.put("created_at", System.currentTimeMillis());
        return values;
    }

    private ArrayList<Node2> query(Context context, String selection, String arg) {
        ArrayList<Node2> nodes = new ArrayList<>();
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, selection, arg == null ? null : new String[]{arg}, null, null, "id", null);
        if (cursor == null) {
            return nodes;
        }
        try {
            while (cursor.moveToNext()) {
                try {
                    Node2 node = new Node2();
                    node.fromJson(new JSONObject(cursor.getString(cursor.getColumnIndex("node_data"))));
                    node.isMe = cursor.getInt(cursor.getColumnIndex("isMe")) != 0;
                    nodes.add(node);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return nodes;
    }
}
