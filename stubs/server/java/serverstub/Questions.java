/*
 * Part of the server stand-in (see StubServer): the consultation, addquestion.php,
 * getmyquestionslist.php, getquestionslist.php and getquestioninfo.php.
 */
package serverstub;

import java.text.SimpleDateFormat;
import java.util.Date;

class Questions {

    static void register() {
        // question, userid, user_name, type, company_name, belong: stored unanswered (status 0); "1"
        StubServer.on("addquestion.php", form -> {
            Db.update("INSERT INTO question (question, userid, user_name, type, company_name, belong, jointime, status)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, 0)", form.get("question"), form.get("userid"),
                    form.get("user_name"), form.get("type"), form.get("company_name"), form.get("belong"),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return "1";
        });
        // userid, page: the user's own questions, newest first
        StubServer.on("getmyquestionslist.php", form -> Db.page(form,
                "SELECT id, question, jointime, status FROM question WHERE userid = ? ORDER BY jointime DESC, id DESC",
                form.get("userid")));
        // page, keywords: every user's questions whose text holds the keywords, newest first
        StubServer.on("getquestionslist.php", form -> Db.page(form,
                "SELECT id, question, jointime FROM question WHERE question LIKE ? ORDER BY jointime DESC, id DESC",
                "%" + form.get("keywords") + "%"));
        // id: the question with its reply, or "" when there is no such question
        StubServer.on("getquestioninfo.php", form -> Db.object(
                "SELECT id, question, jointime, status, reply FROM question WHERE id = ?", form.get("id")));
    }
}
