/*
 * Drives OdometrViewModel, TarrViewModel and NotifyViewModel under Robolectric, against the server
 * that AppServerRule provides, the way the settings screens use them. Each model is built through
 * its factory in a fresh activity and waited on until its first load publishes data. next then
 * observes one LiveData, triggers a single call and returns the first value posted. Tests check
 * the replies, with "1000" for success, and what the server kept, either by reloading or by
 * reading the rule's state. Some tests swap the server's handlers to hold back, refuse or garble
 * replies.
 */
package com.app.rtt.deivcefragments;

import static com.app.rtt.viewer.AppServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.rtt.deivcefragments.NotifyViewModel.Notify;
import com.app.rtt.deivcefragments.OdometrViewModel.EventOdm;
import com.app.rtt.deivcefragments.OdometrViewModel.Odometer;
import com.app.rtt.deivcefragments.TarrViewModel.Row;
import com.app.rtt.deivcefragments.TarrViewModel.Table;
import com.app.rtt.viewer.AppServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import stubserver.Handler;

/** The settings screens' calls of OdometrViewModel, TarrViewModel and NotifyViewModel against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    /**
     * Two imeis of the demo account. CAR starts with odometers, tables and notifications. TRUCK
     * has odometers with zero totals and no events, no tables and no notifications.
     */
    private static final String CAR = "356938035643809";
    private static final String TRUCK = "356938035643810";

    private Application app;
    /**
     * JUnit creates the test class anew for each method, so every test gets a new rule instance.
     */
    @Rule
    public final AppServerRule server = new AppServerRule(true);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The next value live gets after call, as an observing screen sees it. */
    private static <T> T next(LiveData<T> live, Runnable call) throws InterruptedException {
        ArrayList<T> got = new ArrayList<>();
        Observer<T> observer = got::add;
        live.observeForever(observer);
        // observeForever may hand over the current value at once; clearing drops it, so only a
        // value caused by call is returned.
        got.clear();
        call.run();
        // The reply can arrive after call returns, so the test waits until the observer holds
        // something.
        waitFor(() -> !got.isEmpty());
        live.removeObserver(observer);
        // Only the first value counts; anything posted later, before removal, is ignored.
        return got.get(0);
    }

    /** Built as a settings screen builds it: its factory with the imei, from an activity's provider. */
    private <T extends ViewModel> T model(Class<T> type, ViewModelProvider.Factory factory) {
        // setup takes the activity through its lifecycle so the provider can scope the model to
        // it; each call makes a new activity and therefore a new model.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        return new ViewModelProvider(activity, factory).get(type);
    }

    private OdometrViewModel odometers(String imei) throws InterruptedException {
        OdometrViewModel m = model(OdometrViewModel.class, new OdometrViewModel.OdometrViewModelFactory(app, imei));
        // The model starts loading by itself when created, so non-null data means the first load
        // is done.
        waitFor(() -> m.getData().getValue() != null);
        return m;
    }

    private TarrViewModel tables(String imei) throws InterruptedException {
        TarrViewModel m = model(TarrViewModel.class, new TarrViewModel.TarrViewModelFactory(app, imei));
        waitFor(() -> m.getData().getValue() != null);
        return m;
    }

    private NotifyViewModel notifies(String imei) throws InterruptedException {
        NotifyViewModel m = model(NotifyViewModel.class, new NotifyViewModel.NotifyViewModelFactory(app, imei));
        waitFor(() -> m.getData().getValue() != null);
        return m;
    }

    @Test
    public void odometersLoadSetAddChangeAndDelete() throws Exception {
        // CAR starts with three odometers: the first at 12500.5, then ids 2 and 3, and the second
        // holds a Tyres event.
        OdometrViewModel m = odometers(CAR);
        ArrayList<Odometer> list = m.getData().getValue();
        assertEquals(OdometrViewModel.RESULT_OK, m.getResult());
        assertEquals(12500.5f, list.get(0).getValue(), 0.001f);
        assertEquals(2, list.get(1).getId());
        assertEquals(3, list.get(2).getId());
        assertEquals("Tyres", list.get(1).getEvents().get(0).getDescrition());

        // setOdometerValue replies with the odometer's id as text.
        assertEquals("3", next(m.getSetOdmData(), () -> m.setOdometerValue(3, 4200f)));
        assertEquals(OdometrViewModel.RESULT_OK, m.getResult());
        // Id -1 asks the server to add, and the second argument is the odometer, here the third.
        // The model writes the new id into this same object and puts the object itself into that
        // odometer's events.
        EventOdm added = new EventOdm(-1, 3, 1, 2, 5000, "Service", "2026-12-20", true, 5000);
        assertEquals("1000", next(m.getEvent(), () -> m.setEvent(added)));
        assertEquals(3, added.getId());
        assertSame(added, list.get(2).getEvents().get(0));
        // It now has the same id 3, so this replaces the added event on the server.
        EventOdm changed = new EventOdm(3, 3, 1, 2, 6000, "Big service", "2026-12-20", false, 0);
        assertEquals("1000", next(m.getEvent(), () -> m.setEvent(changed)));
        // deleteEvent also removes the event from the held list in place, so list, fetched
        // earlier, shows the change.
        assertEquals("1000", next(m.getEvent(), () -> m.deleteEvent(CAR, list.get(0).getEvents().get(0))));
        assertTrue(list.get(0).getEvents().isEmpty());

        // The reload reads the server anew, proving the value, the replacement and the deletion
        // were all stored.
        ArrayList<Odometer> reloaded = next(m.getData(), m::reload);
        assertEquals(4200f, reloaded.get(2).getValue(), 0.001f);
        assertEquals(1, reloaded.get(2).getEvents().size());
        assertEquals("Big service", reloaded.get(2).getEvents().get(0).getDescrition());
        assertEquals(6000, reloaded.get(2).getEvents().get(0).getEventValue());
        assertTrue(reloaded.get(0).getEvents().isEmpty());
    }

    @Test
    public void tarTablesLoadAddChangeDeleteAndImport() throws Exception {
        TarrViewModel m = tables(CAR);
        ArrayList<Table> list = m.getData().getValue();
        assertEquals(TarrViewModel.RESULT_OK, m.getResult());
        assertEquals(2, list.size());
        assertEquals("fuel", list.get(0).getId());
        assertEquals("50", list.get(0).getRows().get(1).getRealValue());
        assertEquals("Half", list.get(0).getRows().get(1).getViewValue());

        // One row per line, with the real value and the shown text split by a semicolon.
        File file = new File(app.getFilesDir(), "temp.csv");
        Files.writeString(file.toPath(), "-20;Cold\n20;Warm\n");
        // Import takes a file URI string here and a DocumentFile below; an import result of 0
        // means the rows were read.
        ArrayList<Row> rows = next(m.getImportData(), () -> m.importRowsFromFile(file.toURI().toString()));
        assertEquals(0, m.getImportResult());
        assertEquals("Warm", rows.get(1).getViewValue());
        assertEquals(2, next(m.getImportData(), () -> m.importRowsFromFile(DocumentFile.fromFile(file))).size());
        // The second line has no text part, so the whole import is refused with result 2 and no
        // rows, not just that line.
        Files.writeString(file.toPath(), "-20;Cold\n20\n");
        assertTrue(next(m.getImportData(), () -> m.importRowsFromFile(DocumentFile.fromFile(file))).isEmpty());
        assertEquals(2, m.getImportResult());

        // The last argument names the table to replace: "" adds temp, and "door" swaps the stored
        // door table for one under id doors. So after deleting fuel the reload shows two tables,
        // doors and temp.
        assertEquals("1000", next(m.getSendData(), () -> m.sendTableToServer(CAR, new Table("temp", "Temperature", rows), "")));
        Table doors = new Table("doors", "Doors", list.get(1).getRows());
        assertEquals("1000", next(m.getSendData(), () -> m.sendTableToServer(CAR, doors, "door")));
        assertEquals("1000", next(m.getSendData(), () -> m.deleteTable(CAR, list.get(0))));
        ArrayList<Table> reloaded = next(m.getData(), m::reload);
        assertEquals("doors", reloaded.get(0).getId());
        assertEquals("Doors", reloaded.get(0).getName());
        assertEquals("Cold", reloaded.get(1).getRows().get(0).getViewValue());
        assertEquals(2, reloaded.size());

        // get(0) is read when each call runs; the first delete drops doors from this same list, so
        // the second targets temp, and with nothing left the result becomes RESULT_EMPTY.
        assertEquals("1000", next(m.getSendData(), () -> m.deleteTable(CAR, reloaded.get(0))));
        assertEquals("1000", next(m.getSendData(), () -> m.deleteTable(CAR, reloaded.get(0))));
        assertEquals(TarrViewModel.RESULT_EMPTY, m.getResult());
        assertTrue(next(m.getData(), m::reload).isEmpty());
        assertEquals(TarrViewModel.RESULT_EMPTY, m.getResult());

        // A table saved with no rows is kept, and a later table is saved beside it.
        assertEquals("1000", next(m.getSendData(), () -> m.sendTableToServer(CAR, new Table("none", "No rows", new ArrayList<>()), "")));
        ArrayList<Row> ign = new ArrayList<>(List.of(new Row("1", "On"), new Row("0", "Off")));
        assertEquals("1000", next(m.getSendData(), () -> m.sendTableToServer(CAR, new Table("ign", "Ignition", ign), "")));
        // Reads what the server kept, under the state object's lock, instead of going through the
        // model.
        synchronized (server.getState()) {
            assertEquals(Set.of("none", "ign"), server.getState().accounts.get("demo").deviceByImei(CAR).getAsJsonObject("tables").keySet());
        }
        ArrayList<Table> both = next(m.getData(), m::reload);
        assertEquals(TarrViewModel.RESULT_OK, m.getResult());
        assertEquals(2, both.size());
        assertEquals("none", both.get(0).getId());
        assertTrue(both.get(0).getRows().isEmpty());
        assertEquals("Off", both.get(1).getRows().get(1).getViewValue());
    }

    @Test
    public void notifyLoadAddChangeAndDelete() throws Exception {
        // CAR starts with two notifications, speed and then temp, and temp is an interval with a
        // max of 40.5.
        NotifyViewModel m = notifies(CAR);
        ArrayList<Notify> list = m.getData().getValue();
        assertEquals(NotifyViewModel.RESULT_OK, m.getResult());
        assertEquals(2, list.size());
        assertEquals(40.5f, list.get(1).getMax(), 0.001f);
        assertTrue(list.get(1).isInterval());

        Notify volt = new Notify("volt", 11.5f, 14.5f, true, true, false, 0, 1, 1);
        // An empty last argument adds volt; "speed" replaces the stored speed notification with
        // the new one.
        assertEquals("1000", next(m.getSendData(), () -> m.sendNotifyToServer(CAR, volt, "")));
        Notify speed = new Notify("speed", 0, 110, false, true, false, 0, 2, 1);
        assertEquals("1000", next(m.getSendData(), () -> m.sendNotifyToServer(CAR, speed, "speed")));
        // list.get(1) is temp, so after the reload only speed, now with max 110, and volt remain.
        assertEquals("1000", next(m.getSendData(), () -> m.deleteNotify(CAR, list.get(1))));

        ArrayList<Notify> reloaded = next(m.getData(), m::reload);
        assertEquals(2, reloaded.size());
        assertEquals(110f, reloaded.get(0).getMax(), 0.001f);
        assertEquals("volt", reloaded.get(1).getId());
        assertTrue(reloaded.get(1).isUseMin());
    }

    @Test
    public void withoutNetworkTheStoredCopyIsShown() throws Exception {
        OdometrViewModel o = odometers(CAR);
        TarrViewModel t = tables(CAR);
        NotifyViewModel n = notifies(CAR);
        // With no active network, each reload shows the copy kept from the first load and reports
        // RESULT_BUFFER_READ.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        assertEquals(12500.5f, next(o.getData(), o::reload).get(0).getValue(), 0.001f);
        assertEquals(OdometrViewModel.RESULT_BUFFER_READ, o.getResult());
        assertEquals("Door", next(t.getData(), t::reload).get(1).getName());
        assertEquals(TarrViewModel.RESULT_BUFFER_READ, t.getResult());
        assertEquals("temp", next(n.getData(), n::reload).get(1).getId());
        assertEquals(NotifyViewModel.RESULT_BUFFER_READ, n.getResult());
    }

    @Test
    public void whenTheServerRefusesNothingChangesAndTheStoredCopyIsShown() throws Exception {
        TarrViewModel t = tables(CAR);
        NotifyViewModel n = notifies(CAR);
        ArrayList<Notify> list = n.getData().getValue();
        // the password was changed elsewhere, so the server refuses the account
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_lgt_passwd", "old").commit();
        Notify volt = new Notify("volt", 11.5f, 14.5f, true, true, false, 0, 1, 1);
        // The refusal code comes back as the reply, and neither call touches the local list, which
        // still holds both notifications with speed first.
        assertEquals("10001", next(n.getSendData(), () -> n.sendNotifyToServer(CAR, volt, "")));
        assertEquals("10001", next(n.getSendData(), () -> n.deleteNotify(CAR, list.get(0))));
        assertEquals(2, list.size());
        assertEquals("speed", list.get(0).getId());

        // Reloads for a refused account fall back to the stored copy, just as they do without a
        // network.
        assertEquals("Door", next(t.getData(), t::reload).get(1).getName());
        assertEquals(TarrViewModel.RESULT_BUFFER_READ, t.getResult());
        assertEquals("temp", next(n.getData(), n::reload).get(1).getId());
        assertEquals(NotifyViewModel.RESULT_BUFFER_READ, n.getResult());
    }

    @Test
    public void aSaveBeforeTheFirstLoadSendsNothing() throws Exception {
        // the server holds its answers until the saves are done
        Semaphore held = new Semaphore(0);
        // Each wrapped handler waits for one permit before calling the real one, so both first
        // loads stay pending.
        for (String name : List.of("tar_tables", "notify")) {
            Handler h = server.getHandlers().get(name);
            server.getHandlers().put(name, (req, state) -> {
                held.acquireUninterruptibly();
                return h.handle(req, state);
            });
        }
        TarrViewModel t = model(TarrViewModel.class, new TarrViewModel.TarrViewModelFactory(app, CAR));
        NotifyViewModel n = model(NotifyViewModel.class, new NotifyViewModel.NotifyViewModelFactory(app, CAR));
        // A save made while the data is still null replies "-1" without sending anything.
        assertEquals("-1", next(t.getSendData(), () -> t.sendTableToServer(CAR, new Table("ign", "Ignition"), "")));
        Notify volt = new Notify("volt", 11.5f, 14.5f, true, true, false, 0, 1, 1);
        assertEquals("-1", next(n.getSendData(), () -> n.sendNotifyToServer(CAR, volt, "")));
        // Two permits let each held handler through once.
        held.release(2);
        waitFor(() -> t.getData().getValue() != null && n.getData().getValue() != null);
        // Each model ends with just the two items the server had, so the early saves added
        // nothing.
        assertEquals(2, t.getData().getValue().size());
        assertEquals(2, n.getData().getValue().size());
    }

    @Test
    public void aTrackerWithNoDataLoadsZeroTotalsAndEmptyLists() throws Exception {
        // The odometers exist even with nothing recorded, so they load as RESULT_OK with zero
        // totals, while empty tables and notifications report RESULT_EMPTY.
        OdometrViewModel o = odometers(TRUCK);
        assertEquals(OdometrViewModel.RESULT_OK, o.getResult());
        assertEquals(0f, o.getData().getValue().get(2).getValue(), 0f);
        assertTrue(o.getData().getValue().get(0).getEvents().isEmpty());
        TarrViewModel t = tables(TRUCK);
        assertEquals(TarrViewModel.RESULT_EMPTY, t.getResult());
        assertTrue(t.getData().getValue().isEmpty());
        NotifyViewModel n = notifies(TRUCK);
        assertEquals(NotifyViewModel.RESULT_EMPTY, n.getResult());
        assertTrue(n.getData().getValue().isEmpty());
        // a tracker the account does not have
        OdometrViewModel unknown = odometers("000000000000000");
        assertEquals(OdometrViewModel.RESULT_EMPTY, unknown.getResult());
        assertTrue(unknown.getData().getValue().isEmpty());
    }

    @Test
    public void anImportWithABadLineOrNoFileIsRefused() throws Exception {
        TarrViewModel m = tables(TRUCK);
        File file = new File(app.getFilesDir(), "rows.csv");
        // "12;" has an empty shown text, which refuses the whole file.
        Files.writeString(file.toPath(), "1;On\n12;\n");
        assertTrue(next(m.getImportData(), () -> m.importRowsFromFile(file.toURI().toString())).isEmpty());
        // The result reads 2 once and then 0, so reading it resets it.
        assertEquals(2, m.getImportResult());
        assertEquals(0, m.getImportResult());
        String missing = new File(app.getFilesDir(), "none.csv").toURI().toString();
        assertTrue(next(m.getImportData(), () -> m.importRowsFromFile(missing)).isEmpty());
        // A missing file gives result 1 and no rows.
        assertEquals(1, m.getImportResult());
    }

    @Test
    public void eventIdMinusOneAddsAndAnExistingIdReplaces() throws Exception {
        OdometrViewModel m = odometers(CAR);
        ArrayList<EventOdm> first = m.getData().getValue().get(0).getEvents();
        EventOdm added = new EventOdm(-1, 1, 1, 2, 20000, "Filter", "2026-12-22", false, 0);
        assertEquals("1000", next(m.getEvent(), () -> m.setEvent(added)));
        // Ids 1 and 2 already belong to the events on odometers 1 and 2, so the new one gets 3, as
        // in the first test.
        assertEquals(3, added.getId());
        EventOdm replaced = new EventOdm(1, 1, 1, 2, 16000, "Oil", "2026-12-02", false, 0);
        assertEquals("1000", next(m.getEvent(), () -> m.setEvent(replaced)));
        assertEquals(2, first.size());
        // Replacing puts the new object into the old one's slot, so the count stays at 2.
        assertSame(replaced, first.get(0));
        // a new EventOdm has id 0, which the server does not have
        EventOdm plain = new EventOdm();
        plain.setOdometerId(1);
        // The server's refusal leaves the local list unchanged and sets RESULT_ERROR, and the
        // reload confirms nothing was stored.
        assertEquals("10002", next(m.getEvent(), () -> m.setEvent(plain)));
        assertEquals(OdometrViewModel.RESULT_ERROR, m.getResult());
        assertEquals(2, first.size());
        assertEquals(2, next(m.getData(), m::reload).get(0).getEvents().size());
    }

    @Test
    public void aReplyThatIsNotJsonIsAnError() throws Exception {
        OdometrViewModel m = odometers(CAR);
        Handler odometers = server.getHandlers().get("odometers");
        // A 200 reply whose body is not JSON.
        Handler busy = (req, state) -> Handler.Reply.text(200, "busy");
        server.getHandlers().put("odometers", busy);
        EventOdm event = new EventOdm(-1, 2, 1, 2, 100, "Check", "2026-12-22", false, 0);
        // An unparsable reply comes back as "0", and the event is not added to the local list.
        assertEquals("0", next(m.getEvent(), () -> m.setEvent(event)));
        assertEquals(OdometrViewModel.RESULT_ERROR, m.getResult());
        assertEquals(1, m.getData().getValue().get(1).getEvents().size());

        // With the real handler back, the next call gives RESULT_OK and the busy one after it
        // RESULT_ERROR, so the result is set anew by each call.
        server.getHandlers().put("odometers", odometers);
        next(m.getSetOdmData(), () -> m.setOdometerValue(1, 100f));
        assertEquals(OdometrViewModel.RESULT_OK, m.getResult());
        server.getHandlers().put("odometers", busy);
        next(m.getSetOdmData(), () -> m.setOdometerValue(1, 200f));
        assertEquals(OdometrViewModel.RESULT_ERROR, m.getResult());
    }
}
