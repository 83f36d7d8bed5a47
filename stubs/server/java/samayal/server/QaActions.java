// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

import static samayal.server.BoardActions.status;
import static samayal.server.BoardActions.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions-and-answers board's lists and the question delete, over the tables "questions"
 * and "answers" that BoardActions' add_questions and add_answers fill. Lists are newest first,
 * PAGE rows after the first limit ones, each row with status YesData; past the end [{"status":"NoData"}].
 * cby is the author's name from "users" (matched by user_id).
 */
public final class QaActions {
    /** Rows in one answer of a list. */

    private QaActions() {
    }

    public static void register(StubServer s) {
        // All approved questions, or (with user_id) that user's questions.
        s.action("view_questions", r -> {
            String userId = r.field("user_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject q : s.store.table("questions")) {
                if (userId == null ? q.optString("status").equals("approved") : q.optString("user_id").equals(userId)) {
                    rows.add(row(s, q).put("question", q.optString("question"))
                            .put("question_image", q.optString("question_image"))
                            .put("answer_count", String.valueOf(answers(s, q.getString("id")).size())));
                }
            }
            return page(rows, r.field("limit"));
        });

        // The approved answers of question_id.
        s.action("view_answers", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : answers(s, r.field("question_id"))) {
                rows.add(row(s, a).put("answer", a.optString("answer")).put("answer_image", a.optString("answer_image")));
            }
            return page(rows, r.field("limit"));
        });

        // QuestionAndAnswerId deletes a question (with its answers): [{"status":"questions_deleted"}].
        s.action("delete_questions", r -> {
            String id = r.field("id");
            synchronized (s.store) {
                if (!s.store.delete("questions", id)) return status("not_found");
                for (JSONObject a : answers(s, id)) s.store.delete("answers", a.getString("id"));
            }
            return status("questions_deleted");
        });
    }

    private static List<JSONObject> answers(StubServer s, String questionId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : s.store.table("answers")) {
            if (a.optString("question_id").equals(questionId) && a.optString("status").equals("approved")) out.add(a);
        }
        return out;
    }

    /** The fields every list row has: status, id, user_id, cby, cdate. */
    private static JSONObject row(StubServer s, JSONObject rec) throws Exception {
        String name = "";
        for (JSONObject u : s.store.table("users")) {
            if (u.optString("id").equals(rec.optString("user_id"))) name = u.optString("name");
        }
        return new JSONObject().put("status", "YesData").put("id", rec.getString("id"))
                .put("user_id", rec.optString("user_id")).put("cby", name).put("cdate", rec.optString("cdate"));
    }
}
