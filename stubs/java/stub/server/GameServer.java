/*
 * STAND-IN SERVER: not the game's real server. A plain local stand-in for the game's notice server
 * and the ranking server, so that the game's notice check (app.core.UpdateChecker) and the ranking
 * screens (com.gh.jranking, rank.net) can run on this machine. Scores live in memory only.
 *
 * Start: java stubs/java/stub/server/GameServer.java [port [notice file]]
 * (defaults 8081 and stubs/notice.txt; listens on 127.0.0.1, which stubs/hosts maps the code's
 * host names to). Tests start it in-process: new Thread(new GameServer(0, file)).start().
 *
 * Protocol: one request a line, KEY=VALUE pairs joined by '&', the command in CMD; each answer is
 * sent in one write, its lines ending in '\n'. The connection stays open until the client closes it.
 *   NOT  the lines of the notice file (blank lines and lines starting with '#' left out)
 *   CID  [UID]                          -> CMD=CID&UID=<new id, or the given one>
 *   RRS  UID GID NAME CMT NATION SCORE TID -> CMD=RRS&NRK=<rank>   (best score kept per user)
 *   RRGP GID TID STT MAX [UID]          -> CMD=RRGP&STT&MAX=<count>, then SC NM NT CMT a row,
 *                                          highest score first (NT = NATION_UID), &MRK=<rank or -1>
 *   anything else, or a bad number      -> CMD=ERR&ERR=1&TXT=<reason>
 */
package stub.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameServer implements Runnable {
    public final ServerSocket serverSocket;
    public final Path noticeFile;
    /** Scores per "GID/TID", highest first. */
    private final Map<String, List<Score>> boards = new HashMap<>();
    private int nextUserId = 1;

    private static final class Score {
        int userId;
        int score;
        String name;
        String comment;
        String nation;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        Path notice = Paths.get(args.length > 1 ? args[1] : "stubs/notice.txt");
        GameServer server = new GameServer(port, notice);
        System.out.println("Stand-in game server on 127.0.0.1:" + server.serverSocket.getLocalPort()
                + ", notice file " + notice.toAbsolutePath());
        server.run();
    }

    /** Port 0 takes a free port (serverSocket.getLocalPort() tells which). */
    public GameServer(int port, Path noticeFile) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.noticeFile = noticeFile;
    }

    /** Accepts connections until close(), each served on a thread of its own. */
    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket));
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) e.printStackTrace();
            }
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty()) continue;
                out.write(answer(line).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The answer to one request line: one or more lines, each ending in '\n'. */
    public synchronized String answer(String line) {
        Map<String, String> request = new HashMap<>();
        for (String pair : line.split("&")) {
            String[] kv = pair.split("=", 2);
            request.putIfAbsent(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String command = request.getOrDefault("CMD", "");
        try {
            switch (command) {
                case "NOT": return notice();
                case "CID": return "CMD=CID&UID=" + userId(request) + "\n";
                case "RRS": return "CMD=RRS&NRK=" + store(request) + "\n";
                case "RRGP": return page(request);
                default: return error("Unknown command " + command);
            }
        } catch (NumberFormatException e) {
            return error("Bad number " + e.getMessage());
        }
    }

    private static String error(String text) {
        return "CMD=ERR&ERR=1&TXT=" + text.replace('&', ' ').replace('\n', ' ') + "\n";
    }

    private String notice() {
        try {
            StringBuilder reply = new StringBuilder();
            for (String line : Files.readAllLines(noticeFile, StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                reply.append(line.strip()).append('\n');
            }
            return reply.toString();
        } catch (IOException e) {
            return error("No notice file " + noticeFile);
        }
    }

    /** A new id without UID (or with a negative one), else the given id, which is then taken. */
    private int userId(Map<String, String> request) {
        int given = request.containsKey("UID") ? Integer.parseInt(request.get("UID")) : -1;
        if (given < 0) return nextUserId++;
        nextUserId = Math.max(nextUserId, given + 1);
        return given;
    }

    private List<Score> board(Map<String, String> request) {
        return boards.computeIfAbsent(request.get("GID") + "/" + request.get("TID"), k -> new ArrayList<>());
    }

    /** Keeps the user's best score (with its name and comment) and returns the user's rank. */
    private int store(Map<String, String> request) {
        int userId = Integer.parseInt(request.get("UID"));
        int value = Integer.parseInt(request.get("SCORE"));
        nextUserId = Math.max(nextUserId, userId + 1);
        List<Score> board = board(request);
        Score score = find(board, userId);
        if (score == null || value > score.score) {
            if (score != null) board.remove(score);
            score = new Score();
            score.userId = userId;
            score.score = value;
            score.name = request.get("NAME");
            score.comment = request.get("CMT");
            score.nation = request.getOrDefault("NATION", "");
            int at = 0;
            while (at < board.size() && board.get(at).score >= value) at++;
            board.add(at, score);
        }
        return board.indexOf(score) + 1;
    }

    private String page(Map<String, String> request) {
        List<Score> board = board(request);
        int start = Math.max(0, Integer.parseInt(request.getOrDefault("STT", "0")));
        int max = Integer.parseInt(request.getOrDefault("MAX", "10"));
        int from = Math.min(start, board.size());
        int end = Math.max(from, Math.min(board.size(), start + max));
        StringBuilder reply = new StringBuilder("CMD=RRGP&STT=" + start + "&MAX=" + (end - from));
        for (Score score : board.subList(from, end)) {
            reply.append("&SC=").append(score.score).append("&NM=").append(score.name)
                    .append("&NT=").append(score.nation).append('_').append(score.userId)
                    .append("&CMT=").append(score.comment);
        }
        Score own = request.containsKey("UID") ? find(board, Integer.parseInt(request.get("UID"))) : null;
        return reply.append("&MRK=").append(own == null ? -1 : board.indexOf(own) + 1).append('\n').toString();
    }

    private static Score find(List<Score> board, int userId) {
        for (Score score : board) {
            if (score.userId == userId) return score;
        }
        return null;
    }
}
