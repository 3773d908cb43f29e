/*
 * Robolectric tests for notification polling, posting and the mark-as-read flow. Polling tests
 * advance the main looper clock with idleFor so that the service's repeating timer fires. Some
 * tests replace the AsyncTask executor with the queued list, so each poll's background work runs
 * only when runQueued is called. Counting queued tasks then shows whether polling is still
 * scheduled after a service is destroyed or a task is cancelled. NotificationPollingService reads
 * the family id from the login preferences, while NotificationService reads it from the intent
 * extra.
 */
package com.galnotix.escolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** Tasks that were executed but not run yet: each test that fills it runs them itself. */
    private final List<Runnable> queued = new ArrayList<>();

    /** Runs the queued tasks' work here, then their onPostExecute on the main looper. */
    private void runQueued() {
        // Taking from the front runs tasks in the order they were queued. A task added while the
        // loop runs is also run before the loop ends.
        while (!queued.isEmpty()) {
            queued.remove(0).run();
        }
        // Idling after the work delivers the results posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeFamily(int idFamiliar) {
        app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().putInt("id_familiar", idFamiliar).commit();
    }

    @Test
    public void pollingPostsTheFamilysUnreadNotifications() throws Exception {
        // The polling service reads the family from this preference; without it, the service stops
        // itself, as the last polling test checks.
        storeFamily(7);
        Robolectric.buildService(NotificationPollingService.class).create();
        // Five simulated seconds let the first poll fire. Its work then runs on the normal
        // executor, so the test waits until notification 102 is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Async.await(() -> shadowOf(manager).getNotification(102) != null);

        Notification first = shadowOf(manager).getNotification(101);
        assertEquals("Incidencia", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Se registró una nueva incidencia.", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Marcar como leída", first.actions[0].title.toString());
        assertEquals("Asistencia", shadowOf(manager).getNotification(102).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Only ids 101 and 102 are expected to be posted for family 7; 103 must not appear.
        assertNull(shadowOf(manager).getNotification(103));
    }

    @Test
    public void stoppedPollingServiceLeavesNoTaskPolling() {
        storeFamily(7);
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ServiceController<NotificationPollingService> service = Robolectric.buildService(NotificationPollingService.class).create();
        // On each tick, five seconds of clock yield exactly one queued poll, which runs before the
        // next tick. Two ticks therefore show that polling repeats.
        for (int tick = 0; tick < 2; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(1, queued.size());
            runQueued();
        }
        service.destroy();
        // After destroy, thirty more seconds produce no new task, so the timer was removed rather
        // than left running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(queued.isEmpty());
    }

    @Test
    public void notificationServiceStartedTwiceStopsPollingWhenDestroyed() {
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // Two start commands on one service check that a second start leaves no extra poll running
        // after destroy.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class,
                new Intent().putExtra("id_familiar", 7)).create().startCommand(0, 1).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        runQueued();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(queued.isEmpty());
    }

    @Test
    public void cancelPollingAlsoStopsTheTaskThatPollingAlreadyStarted() {
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ObtenerNotificacionesTask task = new ObtenerNotificacionesTask(app, 7);
        task.execute();
        runQueued();
        // Fifteen seconds after the first result is delivered, one follow-up poll is expected in
        // the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(1, queued.size());
        runQueued();

        // cancelPolling must also stop the follow-up that the already-run task scheduled, not only
        // the task it is called on.
        task.cancelPolling();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(queued.isEmpty());
    }

    @Test
    public void pollingWithoutAStoredFamilyStopsItself() {
        NotificationPollingService service = Robolectric.buildService(NotificationPollingService.class).create().get();
        // Created without a stored family, the service stops itself during create.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void markAsReadCancelsTheNotificationAndTheServerNoLongerListsIt() throws Exception {
        new NotificationHelper(app).showNotification("Aviso", "Entrega de boletas el lunes.", 201);
        Notification posted = shadowOf(manager).getNotification(201);
        // Sending the action's PendingIntent stands for tapping the mark-as-read button. The wait
        // then confirms the notification was cancelled.
        posted.actions[0].actionIntent.send();
        Async.await(() -> shadowOf(manager).getNotification(201) == null);

        // Reads the notifications listing for a family and checks that id 201 no longer appears in
        // it.
        try (InputStream in = new URL("https://escuela.example/Sistema_escolar/QR/notificaciones.php?id_familiar=12").openStream()) {
            assertFalse(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("201"));
        }
    }

    @Test
    public void receiverWithoutAnIdUpdatesNothing() throws Exception {
        new NotificationHelper(app).showNotification("Asistencia", "Luis salió a las 13:00.", 102);
        // The intent has no id extra, so the receiver must leave notification 102 posted and log
        // the missing-id message instead.
        new UpdateNotificationReceiver().onReceive(app, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(manager).getNotification(102));
        assertTrue(ShadowLog.getLogsForTag("UpdateNotificationReceiver").stream()
                .anyMatch(log -> log.msg.equals("No se proporcionó id_notificacion.")));
    }
}
