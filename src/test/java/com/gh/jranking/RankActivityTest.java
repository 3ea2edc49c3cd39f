/*
 * Drives RankActivity against a GameServer on a local socket in both of its modes: the ranking
 * list (TYPE 0) and the score form (TYPE 1). Each test seeds the server with score records and
 * opens the activity with the extras the game passes. It then waits for the socket threads, runs
 * what they posted on the main looper, and checks list items, row views, toasts and the finishing
 * result. The last test feeds messages straight into the client's inbox to check reply parsing
 * without a server.
 */
package com.gh.jranking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.velralio.game.start.HostSpinner;

import rank.net.RankEntry;
import resource.Res;
import stub.server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSpinner.class)
public class RankActivityTest {
    private GameServer server;
    private int port;
    private ActivityController<RankActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the intents; as a
        // daemon, the thread cannot keep the JVM alive.
        server = new GameServer(0, Paths.get("stubs/notice.txt"));
        port = server.serverSocket.getLocalPort();
        Thread thread = new Thread(server);
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /** The extras of MainGame.openRankingWithTids, BGID left out, the port the server's. */
    private RankActivity openList(int uid, String nick, String tids) {
        Intent intent = new Intent().putExtra("TYPE", 0).putExtra("GID", "velralio").putExtra("VER", "1.0.0")
                .putExtra("TID", 7).putExtra("UID", uid).putExtra("DID", 2)
                .putExtra("NICK", nick).putExtra("IP", "gs.example").putExtra("PORT", port).putExtra("ORT", 1);
        // TIDS lists "tid,label" entries separated by '/'; without it the stage spinner is never
        // attached, as the no-server test checks.
        if (tids != null) intent.putExtra("TIDS", tids);
        controller = Robolectric.buildActivity(RankActivity.class, intent).setup();
        // The list request is answered only after the posted work runs, while openForm waits for a
        // button instead.
        idle();
        return controller.get();
    }

    /** The extras of MainGame.openRankingWithScore, BGID left out. */
    private RankActivity openForm(int uid, String nick) {
        Intent intent = new Intent().putExtra("TYPE", 1).putExtra("GID", "velralio").putExtra("VER", "1.0.0")
                .putExtra("TID", 7).putExtra("UID", uid).putExtra("NICK", nick).putExtra("CMT", "90% Time12")
                .putExtra("IP", "gs.example").putExtra("PORT", port).putExtra("ORT", 1)
                .putExtra("SCORE", 1234).putExtra("LV", 3);
        controller = Robolectric.buildActivity(RankActivity.class, intent).setup();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (at most 5 s) for the socket threads, then runs what they posted to the UI thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for at most 100 rounds (5 s). The extra 100 ms lets a socket thread
        // finish posting after the condition turns true, and idle then runs those posts.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        Thread.sleep(100);
        idle();
    }

    private static void click(RankActivity activity, String id) {
        activity.findViewById(Res.getId(id)).performClick();
    }

    private static String cell(View row, String id) {
        return ((TextView) row.findViewById(Res.getId(id))).getText().toString();
    }

    private static int rowColor(View row) {
        return ((GradientDrawable) row.getBackground()).getColor().getDefaultColor();
    }

    private void seed(int count) {
        for (int uid = 1; uid <= count; uid++) {
            // uid n gets score 1000 - 10n, so uid 1 leads with 990 and rank equals uid; with 12
            // seeded, uid 12 is last at 880.
            server.answer("CMD=RRS&UID=" + uid + "&GID=velralio&NAME=p" + uid + "&CMT=LV " + uid
                    + "&NATION=KOR&SCORE=" + (1000 - uid * 10) + "&TID=7");
        }
    }

    @Test
    public void rankListPagesTabsMyRankRowDialogAndExit() throws Exception {
        seed(12);
        RankActivity activity = openList(8, "p8", "5,5 Stage/7,7 Stage");
        GRankList list = activity.rankList;
        await(() -> list.items.size() == 10);
        assertEquals("7 Stage", activity.tidSpinner.getSelectedItem());
        assertEquals(10, list.adapter.getCount());
        View first = list.adapter.getView(0, null, list.listView);
        assertEquals("1", cell(first, "gr_t_st0"));
        assertEquals("p1", cell(first, "gr_t_st1"));
        // The nation cell joins NATION and uid, so uid 1 shows KOR_1.
        assertEquals("KOR_1", cell(first, "gr_t_st2"));
        assertEquals("990", cell(first, "gr_t_st3"));
        View own = list.adapter.getView(7, null, list.listView);
        // Row 7 is rank 8, the user's own uid, and is highlighted; other rows keep the grey
        // background.
        assertEquals(0xFFFFD54F, rowColor(own));
        assertEquals(0xFFE0E0E0, rowColor(first));
        assertEquals("Your Ranking is 8", ((TextView) list.findView(Res.getId("gr_rank_myrank"))).getText().toString());

        // The next-page button appends the last two records, ending at rank 12. A second press
        // finds nothing and posts a toast, which shows up as the looper no longer being idle.
        click(activity, "gr_rank_bt1");
        await(() -> list.items.size() == 12);
        assertEquals(12, ((RankEntry) list.items.get(11)).rank);
        click(activity, "gr_rank_bt1");
        await(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals("No More Data", ShadowToast.getTextOfLatestToast());

        // Tapping the nation header switches rankType to 1 and reloads a first page.
        click(activity, "gr_t_st2");
        assertEquals(1, list.rankType);
        await(() -> list.items.size() == 10);
        assertEquals(10, list.items.size());

        click(activity, "gr_rank_myrank");
        // The my-rank request returns the window from rank 4 to rank 12 around rank 8: nine
        // entries.
        await(() -> list.items.size() == 9);
        assertEquals(4, ((RankEntry) list.items.get(0)).rank);
        assertEquals("p4", ((RankEntry) list.items.get(0)).name);

        // Position 1 is rank 5 in that window; its dialog shows the name as title and the comment
        // as message.
        list.listView.performItemClick(null, 1, 1);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("p5", shadowOf(dialog).getTitle().toString());
        assertEquals("LV 5", shadowOf(dialog).getMessage().toString());

        // The exit button returns the user's nick, uid and the selected TID to the caller.
        click(activity, "gr_rank_bt0");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("p8", result.getStringExtra("NICK"));
        assertEquals(8, result.getIntExtra("UID", -1));
        assertEquals(7, result.getIntExtra("TID", 0));
        controller.destroy();
    }

    @Test
    public void scoreFormSubmitsAsNoNameAndTheListShowsIt() throws Exception {
        // The seeded scores 990, 980 and 970 leave the submitted 1234 first.
        seed(3);
        RankActivity activity = openForm(-1, "");
        GRankView form = (GRankView) activity.findViewById(Res.getId("gr_appd_root"));
        assertEquals("Score 1234", ((TextView) activity.findViewById(Res.getId("gr_appd_score"))).getText().toString());
        // A uid of -1 with an empty nick prefills no_name; the comment is fixed and cannot be
        // edited.
        assertEquals("no_name", form.nameInput.getText().toString());
        assertEquals("90% Time12", form.commentInput.getText().toString());
        assertFalse(form.commentInput.isEnabled());

        // An emptied name is submitted as NoName, and the server hands out uid 4, the next after
        // the three seeded.
        form.nameInput.setText("");
        click(activity, "gr_appd_bt2");
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("NoName", result.getStringExtra("NICK"));
        int uid = result.getIntExtra("UID", -1);
        assertEquals(4, uid);
        assertEquals(1, activity.data.myRank);

        // what MainGame.onActivityResult(11) opens next
        RankActivity list = openList(uid, result.getStringExtra("NICK"), "7,7 Stage");
        await(() -> list.rankList.items.size() == 4);
        RankEntry entry = (RankEntry) list.rankList.items.get(0);
        assertEquals("NoName", entry.name);
        assertEquals("1234", entry.score);
        // The new record's nation cell is expected as USA_4, and its row is highlighted as the
        // user's own.
        assertEquals("USA_4", entry.key);
        assertEquals(0xFFFFD54F, rowColor(list.rankList.adapter.getView(0, null, list.rankList.listView)));
        assertEquals("Your Ranking is 1", ((TextView) list.findViewById(Res.getId("gr_rank_myrank"))).getText().toString());
    }

    @Test
    public void nameFieldDropsReservedCharactersAndKeepsTen() {
        GRankView form = (GRankView) openForm(4, "kim").findViewById(Res.getId("gr_appd_root"));
        assertEquals("kim", form.nameInput.getText().toString());
        form.nameInput.setText("");
        // Appending one char at a time runs the input filter per keystroke: =, &, $ and ? are
        // dropped, leaving abcdefghijkl, and only the first 10 characters are kept.
        for (char c : "a=b&c$d?efghijkl".toCharArray()) form.nameInput.getText().append(c);
        assertEquals("abcdefghij", form.nameInput.getText().toString());
    }

    @Test
    public void resetFinishesWithoutResult() {
        RankActivity activity = openForm(4, "kim");
        // Reset finishes with RESULT_CANCELED, so the caller receives no nick or uid.
        click(activity, "gr_appd_reset");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        controller.destroy();
    }

    @Test
    public void withoutServerTheServerMessageShows() throws Exception {
        // With the server closed first, every connection fails.
        server.close();
        RankActivity list = openList(-1, "kim", null);
        assertEquals(null, list.tidSpinner.getParent());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(Res.getStringId("gr_info_sever")), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.rankList.items.size());

        RankActivity form = openForm(-1, "kim");
        ShadowToast.reset();
        // A failed submit shows the same server message and leaves the form open.
        click(form, "gr_appd_bt2");
        idle();
        assertEquals(form.getString(Res.getStringId("gr_info_sever")), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void rankReplyDropsStalePagesAndPairsTheKthGroups() throws Exception {
        server.close();
        GRankList list = openList(-1, "kim", null).rankList;
        // Pretends ten entries are already loaded; a reply whose STT is 0 does not continue from
        // there and is dropped.
        list.loadedCount = 10;
        list.activity.client.inbox.add(new rank.net.Message("CMD=RRGP&STT=0&MAX=1&SC=1&NM=a&NT=X_1&CMT=c&MRK=1"));
        list.requestCallback.onResult(1);
        assertEquals(0, list.items.size());

        // Repeated keys are paired by position: the kth SC, NM, NT and CMT make the kth entry,
        // numbered from STT + 1, so the second entry is rank 12. MRK sets myRank, and loadedCount
        // grows by the two entries.
        list.activity.client.inbox.add(new rank.net.Message(
                "CMD=RRGP&STT=10&MAX=2&SC=9&SC=8&NM=a&NM=b&NT=X_1&NT=X_2&CMT=c&CMT=d&MRK=3"));
        list.requestCallback.onResult(1);
        assertEquals(2, list.items.size());
        RankEntry second = (RankEntry) list.items.get(1);
        assertEquals(12, second.rank);
        assertEquals("b", second.name);
        assertEquals("X_2", second.key);
        assertEquals("8", second.score);
        assertEquals(3, list.activity.data.myRank);
        assertEquals(12, list.loadedCount);

        // A CID reply sets selectedId from its UID.
        list.activity.client.inbox.add(new rank.net.Message("CMD=CID&UID=5"));
        list.requestCallback.onResult(1);
        assertEquals(5, list.activity.data.selectedId);

        rank.net.SocketClient client = list.activity.client;
        client.connected = true;
        // The bytes after BIN= are taken raw as the message body up to the newline, so the byte 7
        // comes through unchanged.
        client.input = new ByteArrayInputStream(new byte[] {'C', 'M', 'D', '=', 'I', 'M', 'G', '&', 'B', 'I', 'N', '=', 7, '\n'});
        assertTrue(client.receive());
        assertEquals("IMG", client.inbox.get(0).command);
        assertArrayEquals(new byte[] {7}, client.inbox.get(0).body);
    }
}
