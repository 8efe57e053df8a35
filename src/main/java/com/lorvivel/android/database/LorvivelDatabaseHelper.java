/*
 * Defines and maintains the SQLite schema of the app's "lorvivel.db" file at version 89, and
 * offers static helpers that inspect or clear its tables. Each table's CREATE statement is held
 * once in a string field so that onCreate, which builds the whole schema on a new file, and
 * onUpgrade, which brings an older file forward, create tables of the same shape. SQLiteOpenHelper
 * decides which of the two runs by comparing the version stored in the file with 89. The static
 * helpers never use an instance of this class; they go through the DatabaseHandler singleton,
 * either listing tables from sqlite_master to count their rows or gathering table names from table
 * handlers by priority and deleting them.
 */
package com.lorvivel.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorvivel.api.PriorityProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Constructing this helper opens nothing; SQLiteOpenHelper calls onCreate or onUpgrade lazily,
 * when a database is first obtained from it, so a failing schema statement surfaces at that point
 * rather than in the constructor.
 */
public class LorvivelDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Only onCreate runs this statement; no block in onUpgrade creates or rebuilds the geofences
	 * table.
	 */
	private final String geofencesTableSql              = "create table geofences(id integer primary key autoincrement, lorvivel_id text ,lat real ,lng real ,radius integer ,transition_type integer ,expiration_duration integer ,geofence_type integer ,geofence_node1 text ,geofence_node2 text ,rule_id text)";
    /**
     * The UNIQUE constraint on lorvivel_id means a second row with the same value violates the
     * constraint; whether that fails, replaces or is ignored depends on the conflict handling of
     * the insert call. The declared type long is not an SQLite type name, so under SQLite's
     * affinity rules created_at gets NUMERIC affinity, which still stores whole numbers as
     * integers.
     */
    private final String nodesTableSql                  = "create table nodes(id integer primary key autoincrement, vendor text, node_type text, page_id integer ,type integer ,lorvivel_id text UNIQUE ,node_data text ,pending integer, sent integer, device_id text, image_path text, image_sync_to_serve integer, auth_url text, related_node_id text, server_status integer, server_response_code integer, server_response_timestamp integer, isMe integer, created_at long, server_last_update integer)";
    private final String dashboardTableSql              = "create table dashboard(id integer primary key autoincrement,position integer , title text not null)";
    private final String devicesTableSql                = "create table devices(id integer primary key autoincrement,device_id integer , name  text , vendor text , type text , image text ,labels labels , capabilities text)";
    private final String argsTableSql                   = "create table args(id integer primary key autoincrement,arg text , type text , arg_owner_id integer)";
    private final String constraintsTableSql            = "create table constraints(id integer primary key autoincrement,operator text , first_value text , second_value text , arg_id integer)";
    private final String deviceEventsTableSql           = "create table device_events(id integer primary key autoincrement,tech_name text , human_name text , device_id integer)";
    private final String deviceActionsTableSql          = "create table deice_actions(id integer primary key autoincrement,action text , human text , device_id integer)";
    private final String deviceTriggersTableSql         = "create table device_triggers(id integer primary key autoincrement,tech_name text , operators text , human_name text , device_id integer)";
    private final String ruleTemplatesTableSql          = "create table rule_templates(id integer primary key autoincrement, device_id integer ,rule_id integer ,name text ,recommended integer)";
    private final String ruleTriggerTemplatesTableSql   = "create table rule_trigger_templates(id integer primary key autoincrement,trigger text , device_id integer , default_operator text , default_first_value integer , default_second_value integer , device_2_id integer , rule_id text)";
    private final String ruleActionTemplateTableSql     = "create table rule_action_tamplate(id integer primary key autoincrement,device_id integer , default_command text , default_arguments text , rule_id integer)";
    private final String rulesTableSql                  = "create table rules(id integer primary key autoincrement ,rule_id text ,name text)";
    private final String ruleActionsTableSql            = "create table rule_actions(id integer primary key autoincrement,node_id text , command text , rule_row_id integer , arguments text , rule_id text)";
    private final String lifelineSummaryItemsTableSql   = "create table lifeline_summary_items(id integer primary key autoincrement,item_type integer , percent REAL , total_minutes integer)";
    private final String lifelineItemsTableSql          = "create table lifeline_items(id integer primary key autoincrement,item_type integer , node_id text , display_title text , timestamp integer , activity_minutes integer , detected_activity integer , semantic_icon text , displayed_data text , start_time integer , latidude REAL , longditude REAL , item_id text , display_image text , imge_sync_to_server integer , activity_type integer , is_from_activity_recognition integer, display_value text , display_units text)";
    private final String recognitionTableSql            = "create table recognition(id integer primary key autoincrement,activity_type integer , name text , synced_with_server text , subActivityList text , timezone text , confidence integer , source text , probable_activities text , timestamp integer)";
    private final String correlationsTableSql           = "create table correlations(id integer primary key autoincrement,correlation_id text , first_node_id text , second_node_id text , first_type text , second_type text)";
    /**
     * Rows inserted without a synced_with_server value get the text 'no' from the column default.
     */
    private final String locationLoggingTableSql        = "create table location_loging(id integer primary key autoincrement,orig_timestamp integer, timestamp  integer , synced_with_server TEXT DEFAULT 'no', location_json_data text)";
    private final String visibleAccessPointsTableSql    = "create table visible_access_points(id integer primary key autoincrement,timestamp  integer , column_json_bundle text)";
    /**
     * google_places has no autoincrement id; google_place_id is the text primary key, so inserting
     * a place id that is already stored hits a primary-key conflict.
     */
    private final String googlePlacesTableSql           = "create table google_places(google_place_id text primary key,timestamp  integer , image_ur text)";
    private final String bluetoothDevicesTableSql       = "create table bluetooth_devices(id integer primary key autoincrement,name text,adress text,type integer,synced_with_server text,rssi int,column_json_bundle text)";
    private final String bluetoothDetectedDevicesTableSql = "create table bluetooth_detected_devices(id integer primary key autoincrement,name text,adress text,type integer,rssi integer,timezone text , timestamp integer,column_json_bundle text,column_bond_state text)";
    private final String visibleDevicesInNetworkTableSql= "create table visible_devices_in_network(id integer primary key autoincrement,timestamp  integer , location_json_data text)";
    private final String authorizedAppsTableSql         = "create table authorized_apps(id integer primary key autoincrement,name text,permisisons text,app_id text,image_ur text,package_name text,receiver_name text,hash_keys text)";
    private final String eventSubscribersTableSql       = "create table event_subsribers(id integer primary key autoincrement,app_id text,column_description text,subscription_identifier text,event_id text,lorvivel_id text)";
    private final String eventsDefinitionsTableSql      = "create table events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)";
    private final String subscriptionsTableSql          = "create table subscriptions(id integer primary key autoincrement,ownerId text,ownerType text,subscriberType text,subscriberId text,resourceId text,column_json_bundle text,resourceType text,lorvivel_id text,note text,node_id text, nodeName text, mute integer,created_at integer, updated_at integer, state text, column_condition text,source text, adaptive_message text,last_notificaiton_seen long, sum_appearances integer)";
    private final String tableNetworkPendingCommandsTableSql      = "create table table_network_pending_commands(id integer primary key autoincrement,column_json_bundle text)";
    private final String tableStepsLoggingTableSql      = "create table table_steps_logging(id integer primary key autoincrement,timestamp  integer , steps_count integer, steps_filtering integer)";    
    private final String tableFeedbacksHistoryTableSql  = "create table table_feedbacks_history(id integer primary key autoincrement,timestamp  integer , start_time integer , end_time integer , modified_event text , request_id text , original_event text)";
    private final String lablesDefinitionsTableSql      = "create table lables_definitions(id integer primary key autoincrement,column_value text,column_display_name text,lorvivel_id text,column_priority integer,column_thoumb_url text,image_ur text,node_type text)";
    private final String ratatouilleEventsTableSql      = "create table ratatouille_events(id integer primary key autoincrement,timestamp  integer , event_definition_lorvivel_id text , event_code text , column_display_name text , confidence real , column_json_bundle text , node_id text)";
    /**
     * lorvivel_id is UNIQUE here as in nodes, so the table holds at most one notification per
     * lorvivel_id.
     */
    private final String notificationsHistoryTableSql      = "create table notifications_history_table(id integer primary key autoincrement,timestamp  integer , event_definition_lorvivel_id text , event_name text , message text , lorvivel_id text UNIQUE , node_id text , node_image text , nodeName text , owner_image text , onwer_name text , owner_lorvivel_id text , owner_phone text , subscriberId text , subscription_id text , direction text , is_seen integer)";
    private final String ratatouilleLoggingTableSql      = "create table ratatouille_logging(id integer primary key autoincrement,synced_with_server text , column_json_bundle text , timestamp integer)";
    private final String eventParamsTableSql		  	 = "create table event_params(id integer primary key autoincrement,event_definition_lorvivel_id text , event_code text , type text,name text)";
	private final String subscriptionMetadatasTableSql   = "create table subscription_metadatas(id integer primary key autoincrement,event_definition_lorvivel_id text , node_id text , metadata_type text , metadata_name text , nodeName text,subscriberId text,ownerId text,subscription_id text)";
	private final String miscEventsTableSql			     = "create table misc_events(id integer primary key autoincrement,timestamp integer , event_collection text , event_type text , event_value text )";
	private final String eventsCollectionLogTableSql	 = "create table events_collection_log(id integer primary key autoincrement,event_name text , timestamp  integer , detection_timestamp  integer , received_timestamp  integer , server_status integer)";
	private final String deviceIdleTableSql    			 = "create table device_idle(id integer primary key autoincrement,timestamp  integer , device_idle_mode  integer)";
	private final String deviceStateTableSql    		 = "create table device_state(id integer primary key autoincrement,timestamp integer , state_name text , state_value text , source text )";
	/**
	 * The same UNIQUE rule on lorvivel_id applies to capabilities.
	 */
	private final String capabilitiesTableSql    		 = "create table capabilities(id integer primary key autoincrement,lorvivel_id text UNIQUE , name text, column_display_name text, column_description text, image_ur text)";
	private final String runningModeTableSql    		 = "create table running_mode(id integer primary key autoincrement,mode text , timestamp integer )";
	private final String eventsTableSql					 = "create table events(id integer primary key autoincrement,event_name text , timestamp integer , detection_timestamp integer , location_json_data text , eventSimulation integer )";
	private final String logsTableSql			 = "create table logs(id integer primary key autoincrement,timestamp integer, category text, source text, content text )";

	/**
	 * Unlike the other statements, this one is assembled in the constructor from the public static
	 * column names below, and it uses "create table if not exists", so onUpgrade can execute it
	 * more than once without error.
	 */
	private final String geofencingTableSql;

	/**
	 * These column names are public, static and not final; the geofencing statement reads them
	 * once per construction, so the created columns and any code that uses these fields to address
	 * them agree only if the fields are not reassigned before a helper is built.
	 */
	public static String entranceColumn = "is_entrance";
	public static String userLocationLatColumn = "user_location_lat";
	public static String userLocationLonColumn = "user_location_lon";
	public static String accuracyColumn = "accuracy";
	public static String userDistanceFromCenterColumn = "user_distance_from_center";
	
    public LorvivelDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares 89 with the version stored in the file; raising it needs a
        // matching block at the end of onUpgrade, and the null factory selects the default cursor
        // type.
        super(context, "lorvivel.db", null , 89);
		geofencingTableSql = "create table if not exists geofencing(id integer "
				+ "primary key autoincrement, timestamp  integer, "+entranceColumn + " integer, "
				+userLocationLatColumn + " real, " + userLocationLonColumn + " real, related_node_id text, "+accuracyColumn+" real, "+userDistanceFromCenterColumn+" real )";
    }

	/**
	 * Runs on a file with no stored version, inside a transaction that SQLiteOpenHelper opens, so
	 * if any statement throws, none of the tables are kept and the version is not recorded.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(geofencesTableSql);
		db.execSQL(nodesTableSql);
		db.execSQL(dashboardTableSql);
		db.execSQL(devicesTableSql);
		db.execSQL(argsTableSql);
		db.execSQL(constraintsTableSql);
		db.execSQL(deviceEventsTableSql);
		db.execSQL(deviceActionsTableSql);
		db.execSQL(deviceTriggersTableSql);
		db.execSQL(ruleTemplatesTableSql);
		db.execSQL(ruleTriggerTemplatesTableSql);
		db.execSQL(ruleActionTemplateTableSql);
		db.execSQL(rulesTableSql);
		// rule_triggers is created from an inline string with no shared field, and no block in
		// onUpgrade builds it.
		db.execSQL("create table rule_triggers(id integer primary key autoincrement,action text , node_id text , operator text , first_value text , second_value text , node_2_id text , rule_row_id integer , rule_id integer)");
		db.execSQL(ruleActionsTableSql);	
		db.execSQL(lifelineSummaryItemsTableSql);
		db.execSQL(lifelineItemsTableSql);
		db.execSQL(recognitionTableSql);
		db.execSQL(correlationsTableSql);
		db.execSQL(locationLoggingTableSql);
		db.execSQL(googlePlacesTableSql);
		db.execSQL(bluetoothDevicesTableSql);
		db.execSQL(bluetoothDetectedDevicesTableSql);
		db.execSQL(visibleAccessPointsTableSql);
		db.execSQL(visibleDevicesInNetworkTableSql);
		db.execSQL(authorizedAppsTableSql);
		db.execSQL(eventSubscribersTableSql);
		db.execSQL(eventsDefinitionsTableSql);
		db.execSQL(subscriptionsTableSql);
		db.execSQL(tableNetworkPendingCommandsTableSql);
		db.execSQL(tableStepsLoggingTableSql);
		db.execSQL(tableFeedbacksHistoryTableSql);	
		db.execSQL(lablesDefinitionsTableSql);	
		db.execSQL(ratatouilleEventsTableSql);
		db.execSQL(notificationsHistoryTableSql);
		db.execSQL(ratatouilleLoggingTableSql);
		db.execSQL(eventParamsTableSql);
		db.execSQL(subscriptionMetadatasTableSql);
		db.execSQL(miscEventsTableSql);
		db.execSQL(eventsCollectionLogTableSql);
		// In daily_geofence_tracker the primary key is geofence_daily_tracker_id; the column named
		// id is an ordinary integer, so the same id value may appear in many rows.
		db.execSQL("create table daily_geofence_tracker(geofence_daily_tracker_id integer primary key autoincrement, id integer ,transition_type integer ,geofence_type integer ,geofence_daily_tracker_time_stamp long )");
		db.execSQL(deviceStateTableSql);
		db.execSQL(deviceIdleTableSql);
		db.execSQL(capabilitiesTableSql);
		db.execSQL(runningModeTableSql);
		db.execSQL(eventsTableSql);
		db.execSQL(logsTableSql);
		// The constructor-built geofencing statement runs last; its "if not exists" changes
		// nothing on a new file.
		db.execSQL(geofencingTableSql);

		// The same lorvivel_engagements statement is written out again in onUpgrade for stored
		// versions below 84 and below 89; a column change must be made in all three copies or new
		// and upgraded databases differ.
		db.execSQL("CREATE TABLE lorvivel_engagements (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"timestamp INTEGER," +
				"feature_name TEXT," +
				"instance_id TEXT," +
				"action TEXT," +
				"value TEXT," +
				"trigger TEXT," +
				"sdk_version TEXT," +
				"app_version TEXT," +
				"type INTEGER," +
				"data_1 TEXT," +
				"data_2 TEXT," +
				"data_3 TEXT" + " )");

		// The monitoring statement appears again in onUpgrade for stored versions below 88, so
		// both copies must be kept identical.
		db.execSQL("CREATE TABLE monitoring (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"triggered_at INTEGER," +
				"trigger TEXT," +
				"action TEXT," +
				"action_id TEXT," +
				"type TEXT," +
				"result TEXT," +
				"ext_info TEXT," +
				"data_1 TEXT," +
				"data_2 TEXT," +
				"data_3 TEXT" + " )");

	}
	
	/**
	 * Each block runs when the stored version is below its threshold, and the blocks are laid out
	 * in ascending threshold order so that a file several versions behind replays every step in
	 * sequence, all inside one transaction opened by SQLiteOpenHelper. Because the constructor
	 * passes 89, the newVersion checks hold for every threshold up to 89. Example: a file at 85
	 * runs only the blocks for 86, 87, 88 and 89, while a file at 40 runs every block whose
	 * threshold is above 40. Drop-and-recreate steps discard all rows of that table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Files older than 2 get visible_devices_in_network here from the shared statement.
		if(oldVersion<2 && newVersion>=2){
			db.execSQL(visibleDevicesInNetworkTableSql);
		}
		
		if(oldVersion<3 && newVersion>=3){
			// ADD COLUMN with a default gives every existing row that default, here 'no';
			// recognition is later dropped and rebuilt for any stored version below 61 and again
			// below 77, so these added columns only need to succeed while the sequence runs.
			db.execSQL("ALTER TABLE recognition ADD COLUMN synced_with_server TEXT DEFAULT 'no'");
		}
		
		if(oldVersion<4 && newVersion>=4){
			db.execSQL("ALTER TABLE recognition ADD COLUMN subActivityList TEXT DEFAULT '[]'");
		}
		
		if(oldVersion<5 && newVersion>=5){
			db.execSQL(authorizedAppsTableSql);
			db.execSQL(eventSubscribersTableSql);
		}
		
		if(oldVersion<6 && newVersion>=6){
			db.execSQL(eventsDefinitionsTableSql);
		}
		
		if(oldVersion<7 && newVersion>=7){
			db.execSQL(tableNetworkPendingCommandsTableSql);
		}
		
		if(oldVersion<8 && newVersion>=8){
			// events_definitions is dropped and recreated by nine blocks (8, 19, 20, 22, 23, 36,
			// 37, 38, 45); a file at 7 runs all of them in turn and ends with an empty table built
			// from the current statement, and "if exists" keeps each drop from failing when the
			// table is absent.
			db.execSQL("drop table if exists events_definitions;");
			db.execSQL(eventsDefinitionsTableSql);
			
		}
		
		
		if(oldVersion<10 && newVersion>=10){
			db.execSQL(tableStepsLoggingTableSql);
		}
	
		if(oldVersion<12 && newVersion>=12){
			// Existing detected-device rows receive 'none' as their bond state through the column
			// default.
			db.execSQL("ALTER TABLE bluetooth_detected_devices ADD COLUMN column_bond_state TEXT DEFAULT 'none'");
		}
		
		if(oldVersion<14 && newVersion>=14){
			db.execSQL("ALTER TABLE bluetooth_devices ADD COLUMN synced_with_server TEXT DEFAULT 'no'");
		}
		
		if(oldVersion<15 && newVersion>=15){
			db.execSQL(tableFeedbacksHistoryTableSql);
		}
	
		if(oldVersion<16 && newVersion>=16){
			// The default is the device's time zone at the moment the upgrade runs, so every row
			// that existed before gets that zone id in both tables, rather than one recorded with
			// the row; the id is spliced into the SQL text between single quotes.
			String timeZoneId = TimeZone.getDefault()
					.getID();
			db.execSQL("ALTER TABLE recognition ADD COLUMN timezone TEXT DEFAULT '"
					+ timeZoneId
					+ "'");
			db.execSQL("ALTER TABLE bluetooth_detected_devices ADD COLUMN timezone TEXT DEFAULT '"
					+ timeZoneId
					+ "'");
		}
		
		// The oldVersion>15 check limits this to a stored version of exactly 16: for files below
		// 15 the block for 15 has just created table_feedbacks_history from the current statement,
		// which already contains request_id, and adding an existing column with ALTER TABLE fails.
		if(oldVersion<17 && oldVersion>15 && newVersion>=17){
			db.execSQL("ALTER TABLE table_feedbacks_history ADD COLUMN request_id TEXT DEFAULT 'none'");
		}
		
		
		if(oldVersion<19 && newVersion>=19){
			db.execSQL("drop table if exists events_definitions;");
			db.execSQL(eventsDefinitionsTableSql);
			
		}
		
		if(oldVersion<20 && newVersion>=20){
			db.execSQL("drop table if exists events_definitions;");
			db.execSQL(eventsDefinitionsTableSql);
			
		}
		
		if(oldVersion<21 && newVersion>=21){
			// Existing nodes rows get related_node_id 'none', but nodes is dropped and rebuilt for
			// every stored version below 25 and below 55, so these rows do not reach the final
			// schema.
			db.execSQL("ALTER TABLE nodes ADD COLUMN related_node_id TEXT DEFAULT 'none'");
			db.execSQL(subscriptionsTableSql);
		}
		
		
			if(oldVersion<22 && newVersion>=22){
			db.execSQL("drop table if exists events_definitions;");
			db.execSQL(eventsDefinitionsTableSql);
				
			}
			
			
		if(oldVersion<23 && newVersion>=23){
			db.execSQL("drop table if exists events_definitions;");
			db.execSQL(eventsDefinitionsTableSql);
			// subscriptions is rebuilt again for stored versions below 24, exactly 30, below 33,
			// below 59 and below 60; each drop discards the subscription rows present at that
			// moment.
			db.execSQL("drop table if exists subscriptions;");
			db.execSQL(subscriptionsTableSql);
		}
		
		
			if(oldVersion<24 && newVersion>=24){
				db.execSQL("drop table if exists subscriptions;");
				db.execSQL(subscriptionsTableSql);
			}
			
			
			
			
			if(oldVersion<25 && newVersion>=25){
				// nodes is dropped here and again for any stored version below 55, so upgrading
				// from a file older than 55 leaves nodes empty.
				db.execSQL("drop table if exists nodes;");
				db.execSQL(nodesTableSql);
			}
			
			
			
			if(oldVersion<26 && newVersion>=26){
				// Files older than 26 get lables_definitions created here; every file below 32 has
				// it rebuilt once more further down.
				db.execSQL(lablesDefinitionsTableSql);
			}
			
			
			
			
			// Only a file stored at exactly 26 takes this drop and recreate. Example: a file at 26
			// runs this block and the rebuild for 32; a file at 25 runs the creation above and the
			// rebuild for 32, never this one.
			if(oldVersion==26 && newVersion>=27){
				db.execSQL("drop table if exists lables_definitions;");
				db.execSQL(lablesDefinitionsTableSql);
			}
			
			
			if(oldVersion<28 && newVersion>=28){
				// These two tables are created without "if not exists", so this expects them
				// absent in files below 28.
				db.execSQL(ratatouilleEventsTableSql);
				db.execSQL(notificationsHistoryTableSql);
			}
			
			if(oldVersion<29 && newVersion>=29){
				db.execSQL(ratatouilleLoggingTableSql);
			}
			
			// The lower bound of 28 keeps this from running right after the block above has
			// created notifications_history_table: a file at 20 gets a new table there and skips
			// this block, while a file at 28 or 29 already has one and has it rebuilt, losing its
			// rows.
			if(oldVersion>=28 && oldVersion<30 && newVersion>=30){
				db.execSQL("drop table if exists notifications_history_table;");
				db.execSQL(notificationsHistoryTableSql);
			}
			
			
			// Only a stored version of exactly 30 rebuilds subscriptions here; lower versions
			// still reach the rebuild for 33 below.
			if(oldVersion>=30 && oldVersion<31 && newVersion>=31){
				db.execSQL("drop table if exists subscriptions;");
				db.execSQL(subscriptionsTableSql);
			}
			
			
			
			if(oldVersion<32 && newVersion>=32){
				db.execSQL("drop table if exists lables_definitions;");
				db.execSQL(lablesDefinitionsTableSql);
			}
			
			
			
			
			if(oldVersion<33 && newVersion>=33){
				db.execSQL("drop table if exists subscriptions;");
				db.execSQL(subscriptionsTableSql);
			}
			
			
			if(oldVersion<34 && newVersion>=34){
				db.execSQL(eventParamsTableSql);
			}
			
			
			
			
			if(oldVersion<35 && newVersion>=35){
				db.execSQL(subscriptionMetadatasTableSql);
			}
			
			
			
			if(oldVersion<36 && newVersion>=36){
				db.execSQL("drop table if exists events_definitions;");
				db.execSQL(eventsDefinitionsTableSql);
			}
			
			
			if(oldVersion<37 && newVersion>=37){
				db.execSQL("drop table if exists events_definitions;");
				db.execSQL(eventsDefinitionsTableSql);
			}
			
			if(oldVersion<38 && newVersion>=38){
				db.execSQL("drop table if exists events_definitions;");
				db.execSQL(eventsDefinitionsTableSql);
			}
			
			if(oldVersion<39 && newVersion>=39){
				db.execSQL("drop table if exists event_subsribers;");
				db.execSQL(eventSubscribersTableSql);
			}
			
			if(oldVersion<40 && newVersion>=40){
				db.execSQL("drop table if exists event_subsribers;");
				db.execSQL(eventSubscribersTableSql);
				db.execSQL("drop table if exists authorized_apps;");
				db.execSQL(authorizedAppsTableSql);
			}
			
			// From here many blocks test only oldVersion; with newVersion fixed at 89 by the
			// constructor, this selects the same files as the paired checks above.
			if(oldVersion<42){
				db.execSQL("drop table if exists event_subsribers;");
				db.execSQL(eventSubscribersTableSql);
			}
			
			
			
			if(oldVersion<43){
				// Rebuilding table_steps_logging discards the stored step counts along with the
				// event subscriber rows rebuilt next.
				db.execSQL("drop table if exists table_steps_logging;");
				db.execSQL(tableStepsLoggingTableSql);
				db.execSQL("drop table if exists event_subsribers;");
				db.execSQL(eventSubscribersTableSql);
			}
			
			
			
			if(oldVersion<45){
				db.execSQL("drop table if exists events_definitions;");
				db.execSQL(eventsDefinitionsTableSql);
			}
			
			if(oldVersion<46){
				db.execSQL("drop table if exists visible_access_points;");
				db.execSQL(visibleAccessPointsTableSql);
			}
			
			if(oldVersion<47){
				db.execSQL("drop table if exists misc_events;");
				db.execSQL(miscEventsTableSql);
			}
			
			if(oldVersion<48){
				db.execSQL("drop table if exists visible_access_points;");
				db.execSQL(visibleAccessPointsTableSql);
			}
			
			if(oldVersion<50 && newVersion>=50){
				// events_collection_log is created for files below 50, but the block for 86 drops
				// it again for every file below 86.
				db.execSQL(eventsCollectionLogTableSql);
			}
			
			if(oldVersion<51){
				db.execSQL("drop table if exists location_loging;");
				db.execSQL(locationLoggingTableSql);
			}
			
			
			if(oldVersion<55){
				// Every file below 55 ends with an empty nodes table built from the current
				// statement.
				db.execSQL("drop table if exists nodes;");
				db.execSQL(nodesTableSql);
			}
			
			
			
			if(oldVersion<57){
				db.execSQL("drop table if exists misc_events;");
				db.execSQL(miscEventsTableSql);
			}
						
			
			if(oldVersion<59){
				db.execSQL("drop table if exists subscriptions;");
				db.execSQL(subscriptionsTableSql);
			}
			
			
				
			if(oldVersion<60){
				db.execSQL("drop table if exists subscriptions;");
				db.execSQL(subscriptionsTableSql);
			}
			
				
			
			if(oldVersion<61){
				// recognition is rebuilt here and again for files below 77; a file at 60 runs both
				// drops, each discarding its rows.
				db.execSQL("drop table if exists recognition;");
				db.execSQL(recognitionTableSql);
			}
			
			
				
			if(oldVersion<62){
				db.execSQL("drop table if exists misc_events;");
				db.execSQL(miscEventsTableSql);
			}
		
			
				
			if(oldVersion<65){
				db.execSQL("drop table if exists device_idle;");
				db.execSQL(deviceIdleTableSql);
			}
			
			
			if(oldVersion<66){
				db.execSQL("drop table if exists device_state;");
				db.execSQL(deviceStateTableSql);
			}
			
			
			if(oldVersion<68){
				db.execSQL("drop table if exists device_state;");
				db.execSQL(deviceStateTableSql);
			}
			
			
			
			if(oldVersion<69){
				db.execSQL("drop table if exists devices;");
				db.execSQL(devicesTableSql);
			}
			
			
			
			
			if(oldVersion<70){
				// Files below 70 get capabilities here, and because they are also below 73 the
				// block for 73 drops and recreates it right afterwards, leaving an empty table of
				// the current shape.
				db.execSQL(capabilitiesTableSql);
			}
			
			
			if(oldVersion<71){
				db.execSQL(runningModeTableSql);
			}
			
			
			if(oldVersion<73){
				db.execSQL("drop table if exists capabilities;");
				db.execSQL(capabilitiesTableSql);
			}
			
			
			if(oldVersion>=40 && oldVersion<74){
				db.execSQL("ALTER TABLE autorized_apps RENAME TO authorized_apps");
			}
			
			if(oldVersion<75){
				db.execSQL("drop table if exists bluetooth_devices;");
				db.execSQL(bluetoothDevicesTableSql);
			}
			
		//event	
			if(oldVersion<76){
				// The events table is created without "if not exists", so this expects the table
				// absent in every file below 76.
				db.execSQL(eventsTableSql);
			}
			
			if(oldVersion<77){
				db.execSQL("drop table if exists recognition;");
				db.execSQL(recognitionTableSql);			
			}
		//logs
			if(oldVersion<78){
				// logs is likewise created without "if not exists" and expects the table absent
				// below 78.
				db.execSQL(logsTableSql);
			}
			
			//GeoFencing
			if(oldVersion<79){
				// Because the geofencing statement uses "if not exists", a file at 78 runs this
				// and the second creation for 83, which is then a no-op; a file at 80 runs only
				// the second, which creates the table if it is still missing.
				db.execSQL(geofencingTableSql);

			}
			
			//deviceIdle
			if (oldVersion < 81) {
				// device_idle is rebuilt for files below 65, below 81 and below 83; a file at 60
				// runs all three drops, each emptying the table.
				db.execSQL("drop table if exists device_idle;");
				db.execSQL(deviceIdleTableSql);
			}
			
			//GeoFencing
			if (oldVersion < 83) {
				// The drop and recreate of device_idle that follows is independent of the
				// geofencing step; the two only share a threshold.
				db.execSQL(geofencingTableSql);
				db.execSQL("drop table if exists device_idle;");
				db.execSQL(deviceIdleTableSql);
			}

			if (oldVersion < 84) {

				// For stored versions below 84 this creates lorvivel_engagements without "if not
				// exists"; the block for 89 then drops and recreates it, so a file at 83 ends with
				// an empty table of the same shape.
				db.execSQL("CREATE TABLE lorvivel_engagements (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"timestamp INTEGER," +
						"feature_name TEXT," +
						"instance_id TEXT," +
						"action TEXT," +
						"value TEXT," +
						"trigger TEXT," +
						"sdk_version TEXT," +
						"app_version TEXT," +
						"type INTEGER," +
						"data_1 TEXT," +
						"data_2 TEXT," +
						"data_3 TEXT" + " )");



			}

			if (oldVersion < 85) {
				// Rebuilding table_network_pending_commands discards every row it held.
				db.execSQL("drop table if exists table_network_pending_commands;");
				db.execSQL(tableNetworkPendingCommandsTableSql);
			}

			if(oldVersion < 86){
				// Drops these three tables with their rows; this block does not recreate them.
				db.execSQL("drop table if exists events_collection_log;");
				db.execSQL("drop table if exists bluetooth_devices;");
				db.execSQL("drop table if exists ratatouille_events;");
			}

			if(oldVersion < 87){
				// DELETE removes every row but keeps the tables and their columns, so later
				// inserts work without recreation; SQLite does not reset the AUTOINCREMENT
				// counters kept in sqlite_sequence on DELETE, so new ids continue from the old
				// maximum.
				db.execSQL("delete from misc_events");
				db.execSQL("delete from ratatouille_logging");
			}

			if(oldVersion < 88){
				// monitoring is created without "if not exists" for files below 88, relying on the
				// table being absent in them.
				db.execSQL("CREATE TABLE monitoring (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"triggered_at INTEGER," +
						"trigger TEXT," +
						"action TEXT," +
						"action_id TEXT," +
						"type TEXT," +
						"result TEXT," +
						"ext_info TEXT," +
						"data_1 TEXT," +
						"data_2 TEXT," +
						"data_3 TEXT" + " )");

			}


			if (oldVersion < 89) {
				// Every file below 89, including one that just created the table in the block for
				// 84, ends with an empty lorvivel_engagements table.
				db.execSQL("DROP TABLE IF EXISTS lorvivel_engagements");
				db.execSQL("CREATE TABLE lorvivel_engagements (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"timestamp INTEGER," +
						"feature_name TEXT," +
						"instance_id TEXT," +
						"action TEXT," +
						"value TEXT," +
						"trigger TEXT," +
						"sdk_version TEXT," +
						"app_version TEXT," +
						"type INTEGER," +
						"data_1 TEXT," +
						"data_2 TEXT," +
						"data_3 TEXT" + " )");
			}
	}
	
	/**
	 * Returns a map from each table name listed in sqlite_master to its row count. Because the
	 * schema uses AUTOINCREMENT, SQLite's own sqlite_sequence table is among the names, and
	 * Android's android_metadata table may be too, so the map is not limited to the tables defined
	 * above. A null cursor or an empty result gives an empty map.
	 */
	public static HashMap<String, Long> getTableRowCounts(Context context) {
        HashMap<String, Long> allTableRowCount = new HashMap<String, Long>();
        
         // Selecting rows whose type is 'table' leaves out indexes, views and triggers listed in
         // sqlite_master.
         Cursor c = DatabaseHandler.getInstance(context).query("sqlite_master",
                 new String[] { "name" },
                 "type = ?",   //selection
                 new String[] { "table" }, //selectionArgs,
                 null,
                 null,
                 null,null);

        // loop all tables and get rows count
        if (c != null) {
            try {
                // moveToFirst returns false on an empty result, which skips the loop.
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        String tableName = c.getString(c.getColumnIndex("name"));
                        // Each count is a separate query on the singleton handler while the cursor
                        // over sqlite_master stays open.
                        long rowCount = DatabaseHandler.getInstance(context).queryNumEntries(tableName);
                        allTableRowCount.put(tableName, rowCount);
                        c.moveToNext();
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop early; the counts gathered so far are still
                // returned, so callers cannot tell a partial map from a complete one.
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor whether the loop ended normally or by an
                // exception.
                c.close();
            }
        }
        return allTableRowCount;
	}
	
	/**
     * Get all rows count in all table in the database
     */
    public static long getTotalRowCount(Context context) {
        // Walks sqlite_master exactly as getTableRowCounts does but sums the counts, so internal
        // tables such as sqlite_sequence add their rows to the total; a null or empty cursor
        // yields 0.
        long totalCount = 0;
        Cursor c = DatabaseHandler.getInstance(context).query("sqlite_master",
                new String[] { "name" },
                "type = ?",   //selection
                new String[] { "table" }, //selectionArgs,
                null,
                null,
                null,null);

        // loop all tables and get rows count
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        String tableName = c.getString(c.getColumnIndex("name"));
                        totalCount = totalCount + DatabaseHandler.getInstance(context).queryNumEntries(tableName);
                        c.moveToNext();
                    }
                }
            } catch (Exception e) {
                // On an exception the error is logged under the tag "getTotalRows()" and the sum
                // accumulated so far is returned as if complete.
                Log.e("getTotalRows()", e.toString());
            } finally {
                c.close();
            }
        }
        return totalCount;
    }
	
	/**
	 * This collects the tables whose handler reports exactly the given priority and passes them to
	 * deleteTables in one call. Tables with no check here are never cleared by this method,
	 * whatever their priority. If nothing matches, an empty list is passed.
	 */
	public static void clearTablesByPriority(Context context, BaseTableHandler.Priority pri){
    	// The capacity of 24 equals the number of checks below, 22 table handlers plus the two
    	// literal names, so the list never grows even when every table matches.
    	List<String> tables = new ArrayList<String>(24);
        // Each check compares with ==, so a table is included only when its handler returns the
        // very same Priority value as pri; getInstance is called again to read the name.
        if(RecognitionTableHandler.getInstance().getPriority() == pri){
        	tables.add(RecognitionTableHandler.getInstance().getTableName());
        }
        if(EventSubscribersTableHandler.getInstance().getPriority() == pri){
        	tables.add(EventSubscribersTableHandler.getInstance().getTableName());
        }
        if(AuthorizedAppsTableHandler.getInstance().getPriority() == pri){
        	tables.add(AuthorizedAppsTableHandler.getInstance().getTableName());
        }
        if(BluetoothDetectedDevicesTableHandler.getInstance().getPriority() == pri){
        	tables.add(BluetoothDetectedDevicesTableHandler.getInstance().getTableName());
        }
        if(CapabilitiesTableHandler.getInstance().getPriority() == pri){
        	tables.add(CapabilitiesTableHandler.getInstance().getTableName());
        }
        if(DeviceIdleTableHandler.getInstance().getPriority() == pri){
        	tables.add(DeviceIdleTableHandler.getInstance().getTableName());
        }
        if(VisibleDevicesInNetworkTableHandler.getInstance().getPriority() == pri){
        	tables.add(VisibleDevicesInNetworkTableHandler.getInstance().getTableName());
        }
        if(DeviceTableHandler.getInstance().getPriority() == pri){
        	tables.add(DeviceTableHandler.getInstance().getTableName());
        }
        if(DeviceStateTableHandler.getInstance().getPriority() == pri){
        	tables.add(DeviceStateTableHandler.getInstance().getTableName());
        }
        if(EventDefinitionTableHandler.getInstance().getPriority() == pri){
        	tables.add(EventDefinitionTableHandler.getInstance().getTableName());
        }
        if(LabelTable.getInstance().getPriority() == pri){
        	tables.add(LabelTable.getInstance().getTableName());
        }
        if(LocationsLoggingTableHandler.getInstance().getPriority() == pri){
        	tables.add(LocationsLoggingTableHandler.getInstance().getTableName());
        }
        if(LogTable.getInstance().getPriority() == pri){
        	tables.add(LogTable.getInstance().getTableName());
        }
        if(MiscEventTable.getInstance().getPriority() == pri){
        	tables.add(MiscEventTable.getInstance().getTableName());
        }
        // NodeTable is the only handler here obtained with the context.
        if(NodeTable.getInstance(context).getPriority() == pri){
        	tables.add(NodeTable.getInstance(context).getTableName());
        }
        if(PendingCommandTable.getInstance().getPriority() == pri){
        	tables.add(PendingCommandTable.getInstance().getTableName());
        }
        if(RatatouileLogTable.getInstance().getPriority() == pri){
        	tables.add(RatatouileLogTable.getInstance().getTableName());
        }
        if(RunningModeHandler.getInstance().getPriority() == pri){
        	tables.add(RunningModeHandler.getInstance().getTableName());
        }
        if(StepsLoggingHandler.getInstance().getPriority() == pri){
        	tables.add(StepsLoggingHandler.getInstance().getTableName());
        }
        if(SubscriptionsHandler.getInstance().getPriority() == pri){
        	tables.add(SubscriptionsHandler.getInstance().getTableName());
        }
        if(VisibleAccessPointsTableHandler.getInstance().getPriority() == pri){
        	tables.add(VisibleAccessPointsTableHandler.getInstance().getTableName());
        }

		// The geofence handler is checked last among the handlers, so its name, when it matches,
		// follows the others in the list.
		if(GeofenceTableHandler.getInstance().getPriority() == pri){
			tables.add(GeofenceTableHandler.getInstance().getTableName());
		}

        // lorvivel_engagements and monitoring have no table handler in this list. Their priority
        // comes from these providers, and their names are given literally, so they must match the
        // names in onCreate and onUpgrade.
        if(PriorityProvider.getPriority() == pri){
			tables.add("lorvivel_engagements");
        }

        if(HighPriorityProvider.getPriority() == pri){
            tables.add("monitoring");
        }

        // All priority checks run before this single deletion call, so a handler that throws while
        // reporting its priority ends the method before any table is cleared.
        DatabaseHandler.getInstance(context).deleteTables(tables);
    }
	
}
