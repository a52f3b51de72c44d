/*
 * Exercises the Room database's DAOs and type converters on an in-memory database that is rebuilt
 * for each test. Rows are inserted through one DAO method, then read back through its count, sum,
 * most-recent, paging and delete queries. The expected numbers are derived from the inserted
 * values. The converters are checked by round trips and by how they encode null and empty lists.
 */
package io.vallelin.persistence.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.room.Room;


import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.DetectedActivity;

import io.vallelin.persistence.db.converters.DetectedActivityConverter;
import io.vallelin.persistence.db.converters.IntTypeConverters;
import io.vallelin.persistence.db.converters.TransitionEventConverter;
import io.vallelin.persistence.db.entity.ActivityRecognitionEntity;
import io.vallelin.persistence.db.entity.ApiCallEntity;
import io.vallelin.persistence.db.entity.EventEntity;
import io.vallelin.persistence.db.entity.GeoFenceEntity;
import io.vallelin.persistence.db.entity.LocXEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistenceDatabaseTest {
    private PersistenceDatabase db;

    @Before
    public void open() {
        // In-memory and rebuilt before every test, so each test starts with empty tables.
        // Main-thread queries are allowed because the test calls the DAOs directly on its own
        // thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PersistenceDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        // Closes the database after each test so the next test's build gets a fresh in-memory
        // instance.
        db.close();
    }

    @Test
    public void daosStoreCountSumAndDeleteRows() {
        db.apiCallDao().insertAll(Arrays.asList(new ApiCallEntity(0, 10, "a", "1-2-2026", 100, 5),
                new ApiCallEntity(0, 20, "b", "1-2-2026", 30, 0), new ApiCallEntity(0, 30, "a", "2-2-2026", 7, 7)));
        // The day total adds the last two constructor values of each row for that day: 100 + 5 +
        // 30 + 0 = 135. The third row's day is left out.
        assertEquals(135, db.apiCallDao().bytesConsumedForDay("1-2-2026"));
        // Restricting to endpoint `a` on that day leaves only the first row: 100 + 5 = 105.
        assertEquals(105, db.apiCallDao().endpointBytesConsumedForDay("a", "1-2-2026"));
        // The endpoint count ignores the day, so both `a` rows count.
        assertEquals(2, db.apiCallDao().countApiCallsForEndpoint("a"));

        db.eventDao().insertAll(Arrays.asList(new EventEntity(null, "t", 100, "d", 10),
                new EventEntity(null, "t", 200, "d", 20), new EventEntity(null, "u", 300, "d", 40)));
        // Sums the last values of the `t` rows on day `d`: 10 + 20 = 30.
        assertEquals(Long.valueOf(30), db.eventDao().durationMillisForTagAndDay("t", "d"));
        assertEquals(200, db.eventDao().loadMostRecentEvent("t").getTime());
        // The cutoff is strict: times 100 and 200 are below 300, and 300 is not.
        assertEquals(2, db.eventDao().countEventsOlderThan(300));
        assertEquals(100, db.eventDao().loadEventsOlderThan(200, 10).get(0).getTime());
        // Only the row at time 100 lies below 200, so one row is deleted and two remain.
        assertEquals(1, db.eventDao().deleteEventsOlderThan(200));
        assertEquals(2, db.eventDao().countEvents());

        db.locXDao().insert(new LocXEntity(0, 5, 1.0, 2.0, false, "gps", "d"));
        db.locXDao().insert(new LocXEntity(0, 9, 1.0, 2.0, true, "gps", "d"));
        // The most recent row is chosen by the time field (9 over 5), not by insertion order
        // alone.
        assertEquals(9, db.locXDao().loadMostRecentLocXEntity().getLocAt());
        assertEquals(2, db.locXDao().countForSourceAndDay("gps", "d"));

        DetectedActivity still = new DetectedActivity(3, 80);
        // The activity is stored both as the most probable one and inside the list, so the
        // converter for the whole entity is exercised.
        db.activityRecognitionDao().insert(new ActivityRecognitionEntity(0, 42, still, Arrays.asList(still)));
        ActivityRecognitionEntity stored = db.activityRecognitionDao().getMostRecent(1).get(0);
        assertEquals(still, stored.getMostProbableActivity());
        db.activityRecognitionDao().clearTable();
        assertEquals(0, db.activityRecognitionDao().countAll());
    }

    @Test
    public void updateTransitionsAppendsAndIgnoresUnknownIds() {
        db.geofenceDao().insert(new GeoFenceEntity("home", 1.0, 2.0, Collections.singletonList(1)));
        // The update appends to the stored list rather than replacing it: [1] followed by [1, 2]
        // gives [1, 1, 2].
        db.geofenceDao().updateTransitions("home", Arrays.asList(1, 2));
        // Updating an id that has no row neither fails nor creates one, so the count below stays
        // 1.
        db.geofenceDao().updateTransitions("nowhere", Arrays.asList(4));
        assertEquals(Arrays.asList(1, 1, 2), db.geofenceDao().loadGeofenceForRequestId("home").getTransitions());
        assertNull(db.geofenceDao().loadGeofenceForRequestId("nowhere"));
        assertEquals(1, db.geofenceDao().countAllGeofences());
    }

    @Test
    public void convertersRoundTripAndStoreEmptyListsAsBrackets() {
        // Null and empty lists both become `[]`, and `[]` reads back as an empty list, not null.
        assertEquals("[]", IntTypeConverters.listToString(null));
        assertEquals("[]", IntTypeConverters.listToString(Collections.emptyList()));
        assertTrue(IntTypeConverters.stringToList("[]").isEmpty());
        // The order of elements survives the round trip (3 before 1).
        assertEquals(Arrays.asList(3, 1), IntTypeConverters.stringToList(IntTypeConverters.listToString(Arrays.asList(3, 1))));

        List<DetectedActivity> activities = Arrays.asList(new DetectedActivity(0, 10), new DetectedActivity(7, 90));
        assertEquals(activities, DetectedActivityConverter.jsonToActivityList(DetectedActivityConverter.activityListToJson(activities)));
        ActivityTransitionEvent event = new ActivityTransitionEvent(7, 1, 123456789L);
        assertEquals(event, TransitionEventConverter.jsonToEvent(TransitionEventConverter.eventToJson(event)));
        assertEquals(Arrays.asList(event), TransitionEventConverter.jsonToEventList(
                TransitionEventConverter.eventListToJson(Arrays.asList(event))));
    }
}
