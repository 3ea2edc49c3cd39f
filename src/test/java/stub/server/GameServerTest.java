package stub.server;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameServerTest {
    private GameServer server;
    private Path notice;

    @Before
    public void open() throws Exception {
        notice = Files.createTempFile("notice", ".txt");
        server = new GameServer(0, notice);
    }

    @After
    public void close() throws Exception {
        server.close();
        Files.delete(notice);
    }

    private String score(int uid, String name, int score, int tid) {
        return server.answer("CMD=RRS&UID=" + uid + "&GID=g&NAME=" + name + "&CMT=LV 1&NATION=KOR&SCORE=" + score
                + "&TID=" + tid + "&VER=1.0.0");
    }

    @Test
    public void userIdsAreNewOrConfirmed() {
        assertEquals("CMD=CID&UID=1\n", server.answer("CMD=CID&GID=g&VER=1.0.0"));
        assertEquals("CMD=CID&UID=2\n", server.answer("CMD=CID&GID=g&VER=1.0.0"));
        assertEquals("CMD=CID&UID=40\n", server.answer("CMD=CID&UID=40&GID=g&VER=1.0.0"));
        score(50, "kim", 10, 1);
        assertEquals("CMD=CID&UID=51\n", server.answer("CMD=CID&GID=g&VER=1.0.0"));
    }

    @Test
    public void scoresKeepEachUsersBestPerTournamentAndPageHighestFirst() {
        assertEquals("CMD=RRS&NRK=1\n", score(1, "kim", 500, 7));
        assertEquals("CMD=RRS&NRK=1\n", score(2, "lee", 800, 7));
        assertEquals("CMD=RRS&NRK=2\n", score(1, "kim2", 300, 7));
        assertEquals("CMD=RRS&NRK=3\n", score(3, "park", 500, 7));
        assertEquals("CMD=RRS&NRK=1\n", score(3, "park", 100, 8));
        assertEquals("CMD=RRGP&STT=0&MAX=3&SC=800&NM=lee&NT=KOR_2&CMT=LV 1&SC=500&NM=kim&NT=KOR_1&CMT=LV 1"
                        + "&SC=500&NM=park&NT=KOR_3&CMT=LV 1&MRK=3\n",
                server.answer("CMD=RRGP&GID=g&NATION=KOR&TID=7&OID=0&STT=0&MAX=10&UID=3&VER=1.0.0&DID=2"));
        assertEquals("CMD=RRGP&STT=1&MAX=1&SC=500&NM=kim&NT=KOR_1&CMT=LV 1&MRK=-1\n",
                server.answer("CMD=RRGP&GID=g&TID=7&STT=1&MAX=1"));
        assertEquals("CMD=RRGP&STT=5&MAX=0&MRK=-1\n", server.answer("CMD=RRGP&GID=g&TID=7&STT=5&MAX=10&UID=9"));
    }

    @Test
    public void noticeRepliesWithTheFilesLinesAndBadRequestsWithErr() throws Exception {
        Files.writeString(notice, "# a comment\nCMD=NOT&TXT=Hello\n\nCMD=ADG&AID=x\n");
        assertEquals("CMD=NOT&TXT=Hello\nCMD=ADG&AID=x\n", server.answer("CMD=NOT&GID=g"));
        assertEquals("CMD=ERR&ERR=1&TXT=Unknown command RRX\n", server.answer("CMD=RRX"));
        assertEquals("CMD=ERR&ERR=1&TXT=Bad number For input string: \"x\"\n", server.answer("CMD=RRS&UID=x"));
    }
}
