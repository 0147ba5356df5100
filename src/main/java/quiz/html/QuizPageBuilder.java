/*
 * Builds the HTML pages for a quiz: a new attempt, a resumed attempt, a graded result page and a
 * practice page where each question can be validated on its own, plus small helpers for chart
 * data, links and icons. Each page builder parses the test JSON and walks its "questions" array.
 * It numbers the non-paragraph entries in order as qno and emits markup whose input names, ids and
 * onclick handlers are keyed by that number for the page scripts. The builders that read saved
 * state look in the "PREV_RESULT_KEY" preferences under KConstants.SELECTED_FILE_NAME, where the
 * radios, toreview, validate and totalSeconds entries decide which inputs start checked. The
 * new-attempt and resumed-attempt builders also rebuild the shared KConstants answer and marks
 * maps as they go.
 */
package quiz.html;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.theme.ThemeCssProvider;

import com.examsnet.commonframework.constants.KConstants;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods. The state it touches lives in KConstants fields that several builders
 * replace and refill, so building a page changes what other code later reads from those fields.
 */
public class QuizPageBuilder {

    /**
     * Wraps the three counts in a script that defines a global chartdata array. The parameter
     * order differs from the output order: chartData(2, 5, 3) gives [['Correct',5],['Wrong',
     * 3],['Skipped',2]], with the first argument placed last as Skipped.
     */
    public static String chartData(int unanswered, int correct, int wrong) {
        String chartData = "<script>var chartdata = [['Correct'," + correct + "],"
            + "['Wrong', " + wrong + "],"
            + "['Skipped'," + unanswered + "]]</script>";
        return chartData;
    }

    /**
     * Produces a complete page for a new attempt, with nothing preselected and the in-page timer
     * and state starting at zero. On a JSONException it prints the message and returns whatever
     * HTML was built up to that point, so a malformed question yields a page cut off at that
     * question.
     */
    public static String buildTestPage(String testjson) {
        StringBuilder htmlCode = new StringBuilder();
        // Both maps are replaced before the loop so that entries left from a previously built test
        // do not survive. They are then filled with one entry per numbered question, keyed by the
        // qno string.
        KConstants.currenTestAnswers = new JSONObject();
        KConstants.currentTestMarks = new JSONObject();
        htmlCode.append("<html>");
        htmlCode.append("<head><title>quizsite</title>");
        htmlCode.append("<meta charset='utf-8'>");
        htmlCode.append("<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>");
        htmlCode.append("<meta name='viewport' content='width=device-width,minimum-scale=1,maximum-scale=3'>");
        // The theme stylesheet is appended before math.css, so rules in math.css come later in the
        // cascade.
        htmlCode.append(ThemeCssProvider.buildThemeCss());
        htmlCode.append("<link rel='stylesheet' href='math.css'>");
        try {
            JSONObject testobject = new JSONObject(testjson);
            // totalquestions is read as a string and pasted unchanged into the sizeofarr script
            // variable and the header counter. It must therefore be a valid script literal, and it
            // is not compared with the real length of the questions array.
            String qend = testobject.getString("totalquestions");
            // The image stylesheet links are added inside the head, before the inline script.
            htmlCode.append(imageStyleLinks(testobject));
            // Seeds the page script with an empty checkedRadios object of the same shape that the
            // resume builders later load from preferences: timer, totalSeconds, toreview, radios
            // and validate.
            htmlCode.append("<script>\n" +
                "var totalSeconds = 0;" +
                "function glocation(){\n}\n" +
                "var checkedRadios={\"timer\":\"0:0:0\",\"totalSeconds\":0,\"toreview\":{}, \"radios\":{}, \"validate\":{} };\n" +
                "var myAppName = 'myfakeapp';\n" +
                "var sizeofarr=" + qend + ";\n" +
                "</script>");
            htmlCode.append("</head><body>");
            // The three header links call showAllQues, showAllUnAns and showToReview. The score
            // span starts at "Answered 0 of N", where N is the totalquestions string.
            htmlCode.append("<header class='header' id='header' role='banner' >\n" +
                "        <div class='hactions'>            \n" +
                "                <a href='#' class='hact active' onclick='showAllQues(this)'><b>Questions</b></a>\n" +
                "                <a href='#' class='hact' onclick='showAllUnAns(this)'><b>Unanswered</b></a>\n" +
                "                <a href='#' class='hact' onclick='showToReview(this)'><b>To Review</b></a>\n" +
                "        </div>\n" +
                "        <div class='legends'>\n" +
                "            <span id='score'>Answered 0 of " + (qend) + "</span>\n" +
                "            <span>Time <span id='timer'>0:00</span></span>\n" +
                "        </div>\n" +
                "<span class='currentqno' id='currentqno'></span>" +
                "    </header>");
            htmlCode.append("<div id='qmainDiv' class='qmainDiv'>");
            htmlCode.append("<div class='floatbutton'><img src='au.png' onclick='scrolltop()' width='35px' height='35px'/><img   width='35px' height='35px' src='ad.png' onclick='scrollbottom()'/> </div>");
            // This is the top Submit button; a second one calling the same submitScore handler is
            // appended after the question list.
            htmlCode.append("<div class='submitdiv'><input type='button' value='Submit'class='submit' onclick='submitScore()'/></div>");
            htmlCode.append("<div class='listview'>");
            JSONArray questions = testobject.getJSONArray("questions");
            // qno counts only entries whose questiontype is not "P", so it drifts from the loop
            // index i once paragraphs appear. For the types [P, Q, Q, P, Q] the numbered questions
            // get qno 1, 2 and 3.
            int qno = 0;
            for (int i = 0; i < questions.length(); ++i) {

                JSONObject questionobj = questions.getJSONObject(i);
                String question = questionobj.getString("question");
                // The bug-report key joins the question id and sequence with a tilde, for example
                // questionid "17" and questionseq "3" give "17~3".
                String quesidForBugRev = QuizPageBuilder.pairKey(questionobj.getString("questionid"), questionobj.getString("questionseq"));
                double pos = KConstants.positive;
                double neg = KConstants.negative;
                // When realscore is false every question takes the global KConstants marks.
                // Otherwise the marks are read from the question itself.
                if (KConstants.realscore == false) {
                    pos = KConstants.positive;
                    neg = KConstants.negative;
                } else {
                    // The positive mark falls back to 1 when quesmarks is absent or blank. For
                    // example, quesmarks "2" gives 2.0 and quesmarks "" gives 1.
                    pos = questionobj.has("quesmarks") && !questionobj.getString("quesmarks").trim().equals("") ? questionobj.getDouble("quesmarks") : 1;
                    // The negative mark is 0 when quesmarks is present but blank, or when
                    // quesnegmarks is absent; otherwise it is quesnegmarks. For example, quesmarks
                    // "2" with quesnegmarks 0.5 shows "+2.0" and "-0.5", and quesmarks "" shows
                    // "+1.0" and "-0.0".
                    neg = questionobj.has("quesmarks") && questionobj.getString("quesmarks").trim().equals("") ? 0 : (!(questionobj.has("quesnegmarks")) ? 0 : questionobj.getDouble("quesnegmarks"));
                }
                // Paragraph entries ("P") get no number and no inputs. They fall to the else
                // branch and render as plain text.
                if (!questionobj.getString("questiontype").equals("P")) {

                    qno = qno + 1;

                    JSONObject answer = new JSONObject();
                    answer.put("answertype", questionobj.getString("answertype"));
                    // The correct value is stored as its raw string, for example "1,3" for
                    // checkboxes or "0~2,1~0" for TR. When the key is missing, an empty String
                    // array is put instead.
                    answer.put("answer", questionobj.has("correct") ? questionobj.getString("correct") : new String[]{});
                    KConstants.currenTestAnswers.put(String.valueOf(qno), answer);

                    JSONObject marks = new JSONObject();
                    // The marks are stored as the string form of the doubles, so a mark of 2 is
                    // stored as "2.0" and not "2".
                    marks.put("p", String.valueOf(pos));
                    marks.put("n", String.valueOf(neg));
                    KConstants.currentTestMarks.put(String.valueOf(qno), marks);
                    // Each question block starts with the class nanswered. The review checkbox is
                    // named "r" plus qno, the same key form the saved-state builders read back
                    // from the toreview map.
                    htmlCode.append("<div class='question nanswered' qno='" + qno + "'><!--Question Start-->" +
                        "<div class='questiontext'>" +
                        "<div class='qno qmarks'><span>Question-" + qno + ": </span><span class='marks'>Marks: <span class='pmarks'>+" + pos + " </span>, " +
                        "<span class='nmarks'> -" + neg + "</span>" + QuizPageBuilder.bugReportIcon(quesidForBugRev) + "</span></div>" + question + "<div class='review'><label><input type='checkbox'  name='r" + qno + "' onchange='onReviewChecked(this)'/>Mark for review later</label></div></div>" +
                        "<div class='answerchoices nanswered'><!--answer choices Start-->");

                    // Choice inputs are rendered only when there is more than one answer entry.
                    // With zero or one entry, only a TX question gets an input, and any other type
                    // shows an empty choices area.
                    JSONArray answsers = questionobj.getJSONArray("answers");
                    if (answsers.length() > 1) {
                        for (int j = 0; j < answsers.length(); ++j) {
                            JSONObject anwser = answsers.getJSONObject(j);
                            // Radio buttons for one question share the name qno, so at most one
                            // can be selected, and each carries its answer index j as its value.
                            if (questionobj.getString("answertype").equals("R")) {
                                htmlCode.append("<label><div class='anslabel'><div class='radiost'><input type='radio' name='" + qno + "' value='" + j + "' onchange='onCheckChecked(this)'></div><div>" + anwser.getString("text") + "</div></div></label>");
                            } else if (questionobj.getString("answertype").equals("C")) {
                                // Checkboxes also share the name qno but can be selected together.
                                // Their values are the indices j of the chosen answers.
                                htmlCode.append("<label><div class='anslabel'><div class='radiost'><input type='checkbox' name='" + qno + "' value='" + j + "' onchange='onCheckChecked(this)'></div><div>" + anwser.getString("text") + "</div></div></label>");
                            } else if (questionobj.getString("answertype").equals("TR")) {
                                // For TR, each answer entry j is a separate field with its own
                                // choices list, drawn as a titled group.
                                htmlCode.append("<div class='trdiv'><div> <b><u>" + anwser.getString("fieldname") + "</u></b></div>");
                                JSONArray choices = anwser.getJSONArray("choices");
                                for (int k = 0; k < choices.length(); ++k) {
                                    // Each field's radios form their own group named "c" followed
                                    // by qno and then j; for qno 4 and j 1 that is "c41". The
                                    // class, id and qno attributes tie the radio back to its
                                    // question, and tra='true' marks it as belonging to a field.
                                    htmlCode.append("<label><div class='anslabel'><div class='radiost'><input type='radio' name='c" + qno + j + "' class='cls" + qno + "' id='cls" + qno + "' value='" + k + "' qno='" + qno + "' onchange='onCheckChecked(this)' tra='true'></div><div>" + choices.getJSONObject(k).getString("text") + "</div></div></label>");
                                }
                                htmlCode.append("</div>");
                            }
                        }
                    } else if (!questionobj.getString("questiontype").equals("P") && questionobj.getString("answertype").equals("TX")) {
                        // A TX question gets one text input named qno. On each key-up it runs
                        // onlynumbers and then onCheckChecked, in that order.
                        htmlCode.append("<div class='anslabel'><div class='tbox'> Your Answer : <input type='text' name='" + qno + "'  onkeyup='onlynumbers(this);onCheckChecked(this)' type='number' inputmode='numeric' class='tinput'></div></div>");
                    }
                    htmlCode.append("</div> <!--answer choices end-->");
                    // Passes qno as a quoted string to clearQuestion.
                    htmlCode.append("<div class='validatediv'><input type='button' value='Clear Selection' class='validate' onclick='clearQuestion(\"" + qno + "\")'/> </div>");
                    htmlCode.append("</div><!--Question End-->");
                } else {
                    // A paragraph is tagged with the number of the next question (qno + 1), which
                    // is not consumed here. In [P, Q, P, Q] the paragraphs carry qno 1 and 2, the
                    // same numbers as the questions that follow them.
                    htmlCode.append("<!--para--><div class='paratext' qno='" + (qno + 1) + "'>" + question + "</div>");
                }
            }
            htmlCode.append("</div><!--Listview End-->");
            htmlCode.append("<br><div class='submitdiv'><input type='button' value='Submit' class='submit' onclick='submitScore()'/></div>");
            htmlCode.append("<br></div>");
            // These notice blocks start hidden through display:none. The four texts cover empty
            // review, unanswered, correct and wrong lists.
            htmlCode.append("<div class='ttoreview advert' style='display:none;'><strong>No Questions Marked for review</strong></div>");
            htmlCode.append("<div class='tunanswered advert' style='display:none;'><strong>All Questions Are Answered</strong></div>");
            htmlCode.append("<div class='tcorrect advert' style='display:none;'><strong>No Correct Answers found</strong></div>");
            htmlCode.append("<div class='twrong advert' style='display:none;'><strong>No Wrong Answers found</strong></div>");
            htmlCode.append("<div class='advert'>You can take same test on our website for free @ <strong>www.quizsite.example</strong></div><br>");
            // The scripts are appended after all the question markup, so every element they might
            // look up is already parsed when they run.
            htmlCode.append("<script src='myscript.js'></script>");
            htmlCode.append("<script src=\"sticky.js\"></script>");
            htmlCode.append("</body></htm>");
        } catch (JSONException e) {
            System.out.println(e.getMessage());
        }
        return htmlCode.toString();
    }

    /**
     * Joins the two parts with a tilde, for example "17" and "3" give "17~3". The result is used
     * as the argument of the bug-report click handler.
     */
    public static String pairKey(String questionid, String questionseq) {
        return questionid + "~" + questionseq;
    }

    /**
     * HTML-escapes a value for an attribute written in single quotes, turning a null into an empty
     * attribute. An answer containing a quote or an angle bracket therefore cannot end the value
     * attribute early.
     */
    private static String attrValue(String value) {
        return value == null ? "" : TextUtils.htmlEncode(value);
    }

    /**
     * Rewrites every "</" as "<\/" so that JSON pasted into an inline script cannot contain a
     * literal "</script>" closing the element early. JavaScript reads "<\/" as the same two
     * characters. A null stays null and is later concatenated as the text "null".
     */
    private static String scriptJson(String json) {
        return json == null ? null : json.replace("</", "<\\/");
    }

    /**
     * Returns an empty string when there is no URL, so callers can concatenate the result without
     * checking it first.
     */
    public static String videoLink(String yturl, String yttime, boolean sol) {
        String whole = "";
        if (yturl != null && yturl.length() > 0) {
            String url = yturl.trim();
            // A non-empty time is trimmed and appended as a t parameter, for example URL "w?v=ab"
            // with time "90" becomes "w?v=ab&t=90". The URL must already contain a query string
            // for "&t=" to join onto it.
            if (yttime != null && yttime.length() > 0) url += "&t=" + yttime.trim();
            // With sol true the icon is preceded by a "Video solution" label; otherwise only the
            // icon is shown. Both forms pass the same URL to openyoutubeurl.
            if (sol)
                whole = " <span style='display: flex; align-items: center;'> Video solution: 👉 <img src='icons8-youtube-48.png' height='30'  onclick='openyoutubeurl(\"" + url + "\")' style='margin-left:10px;margin-right:10px;'></span>";
            else
                whole = " <span style='display: flex; align-items: center;'> <img src='icons8-youtube-48.png' height='30'  onclick='openyoutubeurl(\"" + url + "\")' style='margin-left:10px;margin-right:10px;'></span>";
        }
        return whole;
    }


    /**
     * Renders the graded page for the last submitted attempt, using the saved answers, precomputed
     * result fragments and score history from preferences. Every input is disabled. Correct
     * options are tagged radPrevCorrect and the user's choices are checked. Each question is
     * classed correct, wrong or unanswered.
     */
    public static String buildResultPage(String testjson, AppCompatActivity act) {
        // currentTestMarks is cleared here, and this method adds no entries to it.
        KConstants.currentTestMarks = new JSONObject();
        // This is the same private preferences file that the review and restart builders read.
        SharedPreferences loPrefs = act.getSharedPreferences("PREV_RESULT_KEY", Context.MODE_PRIVATE);
        StringBuilder htmlCode = new StringBuilder();
        htmlCode.append("<html>");
        htmlCode.append("<head><title>quizsite</title>");
        htmlCode.append("<meta charset='utf-8'>");
        htmlCode.append("<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>");
        htmlCode.append("<meta name='viewport' content='width=device-width,minimum-scale=1,maximum-scale=3'>");

        htmlCode.append(ThemeCssProvider.buildThemeCss());
        htmlCode.append("<link rel='stylesheet' href='math.css'>");
        try {
            // If nothing is saved for the selected file, the try block adds nothing. The result is
            // then only the opening html and head markup.
            if (loPrefs.contains(KConstants.SELECTED_FILE_NAME)) {
                // The saved entry is one JSON object. Its nested maps are stored in string form
                // and parsed again below.
                JSONObject savedState = new JSONObject(loPrefs.getString(KConstants.SELECTED_FILE_NAME, null));
                // These three fragments are stored under the file name plus a tilde suffix and
                // appended verbatim. A missing key yields null, which StringBuilder appends as the
                // text "null".
                String resultHtml = loPrefs.getString(KConstants.SELECTED_FILE_NAME + "~FULL_TEST_RESULT", null);
                String chartHtml = loPrefs.getString(KConstants.SELECTED_FILE_NAME + "~FULL_TEST_CHART", null);
                String scoreHtml = loPrefs.getString(KConstants.SELECTED_FILE_NAME + "~FULL_TEST_SCORE", null);
                // radios maps the qno string to the saved answer string: option indices joined by
                // commas, "j~k" pairs for TR, or the typed text for TX.
                JSONObject radios = null;
                if (savedState.has("radios")) {
                    radios = new JSONObject(savedState.getString("radios"));
                }
                JSONObject testobject = new JSONObject(testjson);
                String qend = testobject.getString("totalquestions");

                JSONObject toreviewmap = null;
                if (savedState.has("toreview")) {
                    toreviewmap = new JSONObject(savedState.getString("toreview"));
                }


                htmlCode.append(imageStyleLinks(testobject));

                // The script state is left empty here, not restored from the saved attempt. The
                // result page draws answers directly into the disabled inputs instead.
                htmlCode.append("<script>\n" +
                    "var totalSeconds = 0;" +
                    "function glocation(){\n}\n" +
                    "var checkedRadios={\"timer\":\"0:0:0\",\"totalSeconds\":0,\"toreview\":{}, \"radios\":{}, \"validate\":{}};\n" +
                    "var myAppName = 'myfakeapp';\n" +
                    "var sizeofarr=" + qend + ";\n" +
                    "</script>");

                htmlCode.append("</head><body>");
                // resultHtml is placed inside the header legends in place of the running score and
                // timer.
                htmlCode.append("<header class='header' id='header' role='banner' >\n" +
                    "        <div class='hactions result'>            \n" +
                    "                <a href='#' class='hact active' onclick='showAllQues(this)'><b>All Questions</b></a>\n" +
                    "                <a href='#' class='hact' onclick='showAllCorrect(this)'><b>Correct</b></a>\n" +
                    "                <a href='#' class='hact' onclick='showAllWrong(this)'><b>Wrong</b></a>\n" +
                    "                <a href='#' class='hact' onclick='showAllReview(this)'><b>To Review</b></a>\n" +
                    "        </div>\n" +
                    "        <div class='legends result boldtext'>\n" +
                    resultHtml +
                    "        </div>\n" +
                    "<span class='currentqno' id='currentqno'></span>" +
                    "    </header>");
                htmlCode.append("<div id='qmainDiv' class='qmainDiv'>");
                htmlCode.append("<div class='floatbutton'><img src='au.png' onclick='scrolltop()' width='35px' height='35px'/><img   width='35px' height='35px' src='ad.png' onclick='scrollbottom()'/> </div>");
                // The top button calls retakeTest; a second Retake button follows the list.
                htmlCode.append("<div class='submitdiv'><input type='button' value='Retake'class='submit' onclick='retakeTest()'/></div>");
                // This is the donutchart container, 320 pixels high, for the chart drawn by the
                // chart script loaded at the end.
                htmlCode.append("<div class='mychart'>\n" +
                    "       <div id=\"donutchart\" class=\" \" style=\"width: 100%; height: 320px;\"></div> \n" +
                    "</div>");
                // toggleHistory shows or hides histDiv, which starts hidden with display:none.
                htmlCode.append("<div class='submitdiv1'><input id='scoresbutton' type='button' value='Previous Scores' class='parabutton' onclick='toggleHistory();'/></div>");
                htmlCode.append("<div id='histDiv' class='questiontext' style='display: none; justify-content: space-around;'>"); //Just to load previous history as a table
                htmlCode.append("<table class='table-bordered'><tr><th>S.No</th><th>Date</th><th>Score</th><tr>");
                // The history rows are stored as ready-made table HTML under the file name plus
                // "HISTORY_PREV_RESULT_TABLE", with no tilde. The default "" leaves only the
                // header row.
                String histInfo = loPrefs.getString(KConstants.SELECTED_FILE_NAME + "HISTORY_PREV_RESULT_TABLE", "");
                htmlCode.append(histInfo);
                htmlCode.append("</table>");
                htmlCode.append("</div>");

                htmlCode.append("<div class='listview'>");
                JSONArray questions = testobject.getJSONArray("questions");
                int qno = 0;
                for (int i = 0; i < questions.length(); ++i) {
                    JSONObject questionobj = questions.getJSONObject(i);
                    String question = questionobj.getString("question");
                    String quesidForBugRev = QuizPageBuilder.pairKey(questionobj.getString("questionid"), questionobj.getString("questionseq"));
                    String yturl = (questionobj.has("yturl")) ? questionobj.getString("yturl") : "";
                    String yttime = (questionobj.has("yttime")) ? questionobj.getString("yttime") : "";
                    // These are the same fallbacks as in buildTestPage: positive 1 when quesmarks
                    // is absent or blank, and negative 0 unless quesmarks is absent or non-blank
                    // and quesnegmarks exists.
                    double pos = questionobj.has("quesmarks") && !questionobj.getString("quesmarks").trim().equals("") ? questionobj.getDouble("quesmarks") : 1;
                    double neg = (!questionobj.has("quesmarks") || !questionobj.getString("quesmarks").trim().equals("")) && questionobj.has("quesnegmarks") ? questionobj.getDouble("quesnegmarks") : 0;

                    // Unlike the other builders, this one computes the per-question marks first
                    // and then overwrites them with the global values when realscore is false.
                    if (KConstants.realscore == false) {
                        pos = KConstants.positive;
                        neg = KConstants.negative;
                    }


                    if (!questionobj.getString("questiontype").equals("P")) {
                        qno = qno + 1;
                        String[] correctAnswers = new String[]{};
                        if (questionobj.has("correct")) {
                            // A question with no correct key keeps an empty array, so no option is
                            // tagged correct.
                            correctAnswers = questionobj.getString("correct").split(",");
                        }
                        String[] anss = new String[]{};
                        if (radios.has(String.valueOf(qno))) {
                            anss = radios.getString(String.valueOf(qno)).split(",");
                        }
                        String correctwrong = "";
                        String chks = "";
                        String tr = "";
                        boolean ans = false;
                        // TX answers are compared as numbers, so a correct value "2.50" matches a
                        // saved "2.5". A non-numeric string on either side throws
                        // NumberFormatException, which the JSONException handler does not catch.
                        if (questionobj.has("answertype") && questionobj.getString("answertype").equals("TX")) {
                            if (radios.has(String.valueOf(qno)) && questionobj.has("correct") && questionobj.getString("correct").length() > 0 && radios.getString(String.valueOf(qno)).length() > 0 && Double.parseDouble(questionobj.getString("correct")) == Double.parseDouble(radios.getString(String.valueOf(qno)))) {
                                ans = true;
                            } else {
                                ans = false;
                            }
                        } else {
                            // Other types need an exact string match of the whole answer, so a
                            // correct value "0,2" does not match a saved "2,0".
                            if (radios.has(String.valueOf(qno)) && questionobj.has("correct") && questionobj.getString("correct").equals(radios.getString(String.valueOf(qno)))) {
                                ans = true;
                            } else {
                                ans = false;
                            }
                        }
                        // A false result, including a missing answer, sets the cross and "wrong ".
                        // The unanswered case is overridden just below.
                        if (ans) {
                            tr = "<span class='rightcheck'>✔</span>";
                            correctwrong = "correct ";
                        } else {
                            tr = "<span class='wrongcheck'>✘</span>";
                            correctwrong = "wrong ";
                        }

                        // chks stays nanswered only when radios has no entry for qno. A present
                        // but empty entry splits to one empty element, which counts as answered.
                        chks = "nanswered";
                        if (anss.length > 0) {
                            chks = "answered";
                        } else {
                            correctwrong = "unanswered ";
                        }
                        // The key "r" plus qno matches the review checkbox name from the test
                        // page. The value must be a boolean, or getBoolean throws.
                        String check = (toreviewmap != null && toreviewmap.has("r" + qno) && toreviewmap.getBoolean("r" + qno)) ? "checked " : "";
                        // The outer div's classes combine the review flag and the correct, wrong
                        // or unanswered state. The cqno attribute repeats qno.
                        htmlCode.append("<div class='question " + check + correctwrong + " ' qno='" + qno + "' cqno='" + qno + "'><!--Question Start-->" +
                            "<div class='questiontext'>" +
                            "<div class='qno qmarks'><span>Question-" + qno + tr + "</span>" +
                            "<span class='marks'>Marks: <span class='pmarks'>+" + pos + " </span>," +
                            "<span class='nmarks'> -" + neg + "</span>" + "<span style='display: flex; align-items: center;'>" + QuizPageBuilder.videoLink(yturl, yttime, false) + QuizPageBuilder.bugReportIcon(quesidForBugRev) + "</span>" +
                            "</span></div>" +
                            question + "<div class='review'>" +
                            "<label><input type='checkbox' disabled " + check + "/>Mark for review later</label>" +
                            "</div>" +
                            "</div>" +
                            "<div class='answerchoices " + chks + "'><!--answer choices Start-->");

                        JSONArray answsers = questionobj.getJSONArray("answers");
                        if (answsers.length() > 1) {
                            for (int j = 0; j < answsers.length(); ++j) {

                                JSONObject anwser = answsers.getJSONObject(j);
                                String ch2 = "";
                                String pm = "";
                                // pm tags an option as correct when its index appears in the split
                                // correct list; for correct "1,3", options 1 and 3 get
                                // radPrevCorrect.
                                if (correctAnswers.length > 0 && Arrays.asList(correctAnswers).contains(String.valueOf(j))) {
                                    pm = "radPrevCorrect";
                                }
                                // ch2 checks the options the user chose, looked up by index in the
                                // saved answer.
                                if (anss.length > 0 && Arrays.asList(anss).contains(String.valueOf(j))) {
                                    ch2 = "checked";
                                }
                                if (questionobj.getString("answertype").equals("R")) {
                                    htmlCode.append("<label><div class='anslabel'><div class='radiost " + pm + "'><input type='radio' name='" + qno + "' value='" + j + "' onchange='onCheckChecked(this)' disabled " + ch2 + "></div><div>" + anwser.getString("text") + "</div></div></label>");
                                } else if (questionobj.getString("answertype").equals("C")) {
                                    htmlCode.append("<label><div class='anslabel'><div class='radiost " + pm + "'><input type='checkbox' name='" + qno + "' value='" + j + "' onchange='onCheckChecked(this)' disabled " + ch2 + "></div><div>" + anwser.getString("text") + "</div></div></label>");
                                } else if (questionobj.getString("answertype").equals("TR")) {
                                    htmlCode.append("<div class='trdiv'><div> <b><u>" + anwser.getString("fieldname") + "</u></b></div>");
                                    JSONArray choices = anwser.getJSONArray("choices");
                                    for (int k = 0; k < choices.length(); ++k) {

                                        // For TR, field j's correct entry "j~k" decides which
                                        // choice is tagged. For example, correct "0~2,1~0" tags
                                        // choice 2 in field 0 and choice 0 in field 1. The text
                                        // after the first tilde must exist, or the index access
                                        // throws.
                                        String ch = pm;
                                        if (correctAnswers.length > j) {
                                            ch = (correctAnswers[j].split("~")[1].equals(String.valueOf(k))) ? "radPrevCorrect" : "";
                                        }
                                        // The user's pick in field j is read the same way from
                                        // anss[j]. When anss has no entry j, ch2 keeps its
                                        // previous value.
                                        if (anss.length > j) {
                                            ch2 = (anss[j].split("~")[1].equals(String.valueOf(k))) ? "checked" : "";
                                        }

                                        htmlCode.append("<label><div class='anslabel'><div class='" + ch + "'><input disabled type='radio' " + ch2 + "></div><div>" + choices.getJSONObject(k).getString("text") + "</div></div></label>");
                                    }
                                    htmlCode.append("</div>");
                                }
                            }
                        } else if (!questionobj.getString("questiontype").equals("P") && questionobj.getString("answertype").equals("TX")) {
                            // A TX result shows the typed answer in a read-only input next to the
                            // tick or cross. The text that gives the correct answer is added
                            // whenever the saved string is not exactly equal to the correct
                            // string.
                            String corr = "";
                            if (radios.has(String.valueOf(qno))) {
                                if (questionobj.has("correct") && questionobj.getString("correct").equals(radios.getString(String.valueOf(qno)))) {
                                    // The user's typed text goes through attrValue, since it is
                                    // written inside a single-quoted value attribute.
                                    corr = "<div class='anslabel'><div class=''>Your Answer : " +
                                        "<input type='text' readonly type='number' pattern='[0-9]*' inputmode='numeric' class='tinput' disabled value='" + attrValue(radios.getString(String.valueOf(qno))) + "'>" + tr + "</div></div>";
                                } else {
                                    corr = "<div class='anslabel'><div class=''>Your Answer : " +
                                        "<input type='text' readonly disabled type='number' pattern='[0-9]*' inputmode='numeric' class='tinput' value='" + (radios.has(String.valueOf(qno)) ? attrValue(radios.getString(String.valueOf(qno))) : "") + "'>" + tr + "</div></div><div class='anslabel correctans'> Correct Ans is : " + questionobj.getString("correct") + "</div>";
                                }
                            } else {
                                // With no saved answer the input is left empty and the correct
                                // answer is still shown.
                                corr = "<div class='anslabel'><div class=''>Your Answer : " +
                                    "<input type='text' readonly disabled type='number' pattern='[0-9]*' inputmode='numeric' class='tinput' value='" + (radios.has(String.valueOf(qno)) ? attrValue(radios.getString(String.valueOf(qno))) : "") + "'>" + tr + "</div></div><div class='anslabel correctans'> Correct Ans is : " + questionobj.getString("correct") + "</div>";
                            }
                            htmlCode.append(corr);
                        }
                        htmlCode.append("</div> <!--answer choices end-->");

                        // The solution block is emitted only for a non-empty solution. It carries
                        // the labelled video link when a URL exists.
                        if (questionobj.has("solution") && questionobj.getString("solution").length() > 0) {
                            htmlCode.append("<div class='solution'><div class='sno' style='display: flex; align-items: center;justify-content: space-between;'>Solution:  " + QuizPageBuilder.videoLink(yturl, yttime, true) + "</div> " + questionobj.getString("solution") + "</div>");
                        }
                        htmlCode.append("</div><!--Question End-->");

                    } else {
                        // Paragraphs take the number of the next question, as in the other
                        // builders.
                        htmlCode.append("<!--para--><div class='paratext' qno='" + (qno + 1) + "'>" + question + "</div>");
                    }
                }
                htmlCode.append("</div><!--Listview End-->");
                htmlCode.append("<br><div class='submitdiv1'><input type='button' value='Retake' class='submit' onclick='retakeTest()'/></div>");
                htmlCode.append("<br></div>");
                htmlCode.append("<div class='ttoreview advert' style='display:none;'><strong>No Questions Marked for review</strong></div>");
                htmlCode.append("<div class='tunanswered advert' style='display:none;'><strong>All Questions Are Answered</strong></div>");
                htmlCode.append("<div class='tcorrect advert' style='display:none;'><strong>No Correct Answers found</strong></div>");
                htmlCode.append("<div class='twrong advert' style='display:none;'><strong>No Wrong Answers found</strong></div>");
                htmlCode.append("<div class='advert'>You can take same test on our website for free @ <strong>www.quizsite.example</strong></div><br>");

                // The stored chart and score fragments come after the notices and before the
                // script tags. Any variables they define therefore exist when the chart library
                // and page script run.
                htmlCode.append(chartHtml);
                htmlCode.append(scoreHtml);


                // In debug mode the toast shows titleColor next to the same string with its first
                // three characters removed.
                if (KConstants.isDebug)
                    Toast.makeText(act, KConstants.titleColor + "<><>" + KConstants.titleColor.substring(3), Toast.LENGTH_SHORT).show();
                // Dark and black themes use titleColor for hTitleColor, and other themes use
                // bkgColor. Both colours have their first three characters dropped before "#" is
                // prefixed, so they must be at least three characters long.
                if (KConstants.currentTheme.equals("darkTheme") || KConstants.currentTheme.equals("blackTheme"))
                    htmlCode.append("<script>hTitleColor = '#" + KConstants.titleColor.substring(3) + "';</script>");
                else
                    htmlCode.append("<script>hTitleColor = '#" + KConstants.bkgColor.substring(3) + "';</script>");
                // The chart library is loaded before myscript.js, so the library is defined by the
                // time the page script runs.
                htmlCode.append("<script src='highcharts.js'></script>");
                htmlCode.append("<script src='myscript.js'></script>");
                htmlCode.append("<script src='sticky.js'></script>");
                htmlCode.append("</body></htm>");
            }
        } catch (JSONException e) {
        }
        return htmlCode.toString();
    }

    /**
     * Returns stylesheet link tags for the test's image styles, or an empty string when neither
     * key is present. A JSONException partway through returns the links built so far.
     */
    public static String imageStyleLinks(JSONObject testobject) {
        String links = "";
        try {
            // A missing is_cdn_https counts as false. The CDN list is used only when that flag is
            // true and questionImagesCdn exists; otherwise questionImages is used.
            if ((testobject.has("is_cdn_https") ? testobject.getBoolean("is_cdn_https") : false) && testobject.has("questionImagesCdn")) {
                String[] images = testobject.getString("questionImagesCdn").split(",");
                for (int i = 0; i < images.length; ++i) {
                    // Each comma-separated CDN entry is appended to a fixed HTTPS base path, for
                    // example "a.css,b.css" gives two link tags.
                    links += "<link rel='stylesheet' href='https://quizsite.example/cdn/img/" + images[i] + "'>";
                }
            } else if (testobject.has("questionImages")) {
                String[] images = testobject.getString("questionImages").split(",");
                for (int i = 0; i < images.length; ++i) {
                    // Here each entry is used unchanged as the href, so it is resolved relative to
                    // the page when it is not absolute.
                    links += "<link rel='stylesheet' href='" + images[i] + "'>";
                }
            }
        } catch (JSONException e) {
        }

        return links;
    }

    /**
     * The icon floats right and passes the pairKey value as a quoted string to reportbugHere.
     */
    public static String bugReportIcon(String quesidForBugRev) {
        return "<img src='icons8-bug-48.png' height='25' style='float:right' onclick='reportbugHere(\"" + quesidForBugRev + "\")' style='margin-left:5px;margin-right:5px;' class='bugimage'>";
    }

    /**
     * Rebuilds an in-progress attempt from saved state so it can be continued. The elapsed
     * seconds, the checkedRadios object, the review flags and the chosen answers are restored,
     * while the answer and marks maps are rebuilt as in buildTestPage. If nothing is saved, only
     * the head markup is returned.
     */
    public static String buildReviewPage(String testjson,AppCompatActivity act) {
        SharedPreferences loPrefs = act.getSharedPreferences("PREV_RESULT_KEY", Context.MODE_PRIVATE);
        // Both maps are cleared and refilled per numbered question, exactly as in buildTestPage,
        // so scoring data matches the resumed test.
        KConstants.currenTestAnswers = new JSONObject();
        KConstants.currentTestMarks = new JSONObject();
        StringBuilder htmlCode = new StringBuilder();
        htmlCode.append("<html>");
        htmlCode.append("<head><title>quizsite</title>");
        htmlCode.append("<meta charset='utf-8'>");
        htmlCode.append("<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>");
        htmlCode.append("<meta name='viewport' content='" +
            "width=device-width," +
            "minimum-scale=1," +
            "maximum-scale=3'>");
        htmlCode.append(ThemeCssProvider.buildThemeCss());
        htmlCode.append("<link rel='stylesheet' href='math.css'>");
        try {

            if (loPrefs.contains(KConstants.SELECTED_FILE_NAME)) {
                JSONObject savedState = new JSONObject(loPrefs.getString(KConstants.SELECTED_FILE_NAME, null));
                // The same saved string is kept unparsed so it can be pasted into the page script
                // as the restored checkedRadios.
                String savedJson = loPrefs.getString(KConstants.SELECTED_FILE_NAME, null);
                JSONObject radios = null;
                int answeredCount = 0;
                if (savedState.has("radios")) {
                    radios = new JSONObject(savedState.getString("radios"));
                    // The answered count is the number of keys in radios, so a question with a
                    // present but empty entry still counts.
                    answeredCount = radios.length();
                }
                // totalSeconds defaults to "0". getLong accepts a number or a numeric string and
                // throws JSONException otherwise.
                String totalSeconds ="0";
                if(savedState.has("totalSeconds")){
                    totalSeconds = String.valueOf(savedState.getLong("totalSeconds"));
                }

                JSONObject toreviewmap = null;
                if (savedState.has("toreview")) {
                    toreviewmap = new JSONObject(savedState.getString("toreview"));
                }
                JSONObject testobject = new JSONObject(testjson);
                String qend = testobject.getString("totalquestions");

                htmlCode.append(imageStyleLinks(testobject));

                // Restores the timer start and the full saved state object into the page script.
                // scriptJson keeps a "</" in the saved answers from closing the script early.
                htmlCode.append("<script>\n" +
                    "var totalSeconds = "+totalSeconds+";" +
                    "function glocation(){\n}\n" +
                    "var checkedRadios=" + scriptJson(savedJson) + ";\n" +
                    "var myAppName = 'myfakeapp';\n" +
                    "var sizeofarr=" + qend + ";\n" +
                    "</script>"
                );

                htmlCode.append("</head><body>");
                // The header score starts from the restored count instead of 0.
                htmlCode.append("<header class='header' id='header' role='banner' >\n" +
                    "        <div class='hactions'>            \n" +
                    "                <a href='#' class='hact active' onclick='showAllQues(this)'><b>Questions</b></a>\n" +
                    "                <a href='#' class='hact' onclick='showAllUnAns(this)'><b>Unanswered</b></a>\n" +
                    "                <a href='#' class='hact' onclick='showToReview(this)'><b>To Review</b></a>\n" +
                    "        </div>\n" +
                    "        <div class='legends'>\n" +
                    "            <span id='score'>Answered " + answeredCount + " of " + (qend) + "</span>\n" +
                    "            <span>Time <span id='timer'>0:00</span></span>\n" +
                    "        </div>\n" +
                    "<span class='currentqno' id='currentqno'></span>" +
                    "    </header>");
                htmlCode.append("<div id='qmainDiv' class='qmainDiv'>");
                htmlCode.append("<div class='floatbutton'><img src='au.png' onclick='scrolltop()' width='35px' height='35px'/><img   width='35px' height='35px' src='ad.png' onclick='scrollbottom()'/> </div>");
                htmlCode.append("<div class='submitdiv'><input type='button' value='Submit'class='submit' onclick='submitScore()'/></div>");
                htmlCode.append("<div class='listview'>");
                JSONArray questions = testobject.getJSONArray("questions");
                int qno = 0;
                for (int i = 0; i < questions.length(); ++i) {

                    JSONObject questionobj = questions.getJSONObject(i);
                    String question = questionobj.getString("question");
                    String quesidForBugRev = QuizPageBuilder.pairKey(questionobj.getString("questionid"), questionobj.getString("questionseq"));
                    double pos = KConstants.positive;
                    double neg = KConstants.negative;
                    // The marks rules match buildTestPage: global values when realscore is false,
                    // otherwise quesmarks and quesnegmarks with fallbacks of 1 and 0.
                    if (KConstants.realscore == false) {
                        pos = KConstants.positive;
                        neg = KConstants.negative;
                    } else {
                        pos = questionobj.has("quesmarks") && !questionobj.getString("quesmarks").trim().equals("") ? questionobj.getDouble("quesmarks") : 1;
                        neg = questionobj.has("quesmarks") && questionobj.getString("quesmarks").trim().equals("") ? 0 : (!(questionobj.has("quesnegmarks")) ? 0 : questionobj.getDouble("quesnegmarks"));
                    }

                    if (!questionobj.getString("questiontype").equals("P")) {
                        qno = qno + 1;

                        JSONObject answer = new JSONObject();
                        answer.put("answertype", questionobj.getString("answertype"));
                        answer.put("answer", questionobj.has("correct") ? questionobj.getString("correct") : new String[]{});
                        KConstants.currenTestAnswers.put(String.valueOf(qno), answer);

                        JSONObject marks = new JSONObject();
                        marks.put("p", String.valueOf(pos));
                        marks.put("n", String.valueOf(neg));
                        KConstants.currentTestMarks.put(String.valueOf(qno), marks);

                        // The saved answer is split on commas so each selected index can be
                        // matched against j below.
                        String[] anss = new String[]{};
                        if (radios.has(String.valueOf(qno))) {
                            anss = radios.getString(String.valueOf(qno)).split(",");
                        }

                        String chks = "nanswered";
                        if (anss.length > 0) {
                            chks = "answered";
                        }
                        // The review flag both adds the class checked to the block and pre-ticks
                        // its review checkbox.
                        String check = (toreviewmap != null && toreviewmap.has("r" + qno) && toreviewmap.getBoolean("r" + qno)) ? "checked " : "";
                        htmlCode.append("<div class='question " + check + chks + "' qno='" + qno + "'><!--Question Start-->" +
                            "<div class='questiontext'><div class='qno qmarks'><span>Question-" + qno +
                            "</span><span class='marks'>" +
                            "Marks: <span class='pmarks'>+" + pos + " </span>, <span class='nmarks'>-" + neg + "</span> " + QuizPageBuilder.bugReportIcon(quesidForBugRev) + "</span></div>" +
                            question +
                            "<div class='review'><label><input type='checkbox' name='r" + qno + "' onchange='onReviewChecked(this)' " + check + " />Mark for review later</label></div></div>" +
                            "<div class='answerchoices " + chks + "'><!--answer choices Start-->");

                        JSONArray answsers = questionobj.getJSONArray("answers");
                        if (answsers.length() > 1) {
                            for (int j = 0; j < answsers.length(); ++j) {

                                JSONObject anwser = answsers.getJSONObject(j);
                                String ch2 = "";

                                // Editable options are pre-checked when their index is in the
                                // saved answer, for example "1,3" checks options 1 and 3.
                                if (anss.length > 0 && Arrays.asList(anss).contains(String.valueOf(j))) {
                                    ch2 = "checked";
                                }

                                if (questionobj.getString("answertype").equals("R")) {
                                    htmlCode.append("<label><div class='anslabel'><div class='radiost'><input type='radio' name='" + qno + "' value='" + j + "' onchange='onCheckChecked(this)' " + ch2 + "></div><div>" + anwser.getString("text") + "</div></div></label>");
                                } else if (questionobj.getString("answertype").equals("C")) {
                                    htmlCode.append("<label><div class='anslabel'><div class='radiost'><input type='checkbox' name='" + qno + "' value='" + j + "' onchange='onCheckChecked(this)' " + ch2 + "></div><div>" + anwser.getString("text") + "</div></div></label>");
                                } else if (questionobj.getString("answertype").equals("TR")) {
                                    htmlCode.append("<div class='trdiv'><div> <b><u>" + anwser.getString("fieldname") + "</u></b></div>");
                                    JSONArray choices = anwser.getJSONArray("choices");
                                    for (int k = 0; k < choices.length(); ++k) {
                                        if (anss.length > j) {
                                            // In TR field j, the choice k matching the part after
                                            // the tilde in anss[j] is checked. When anss is
                                            // shorter than j + 1, ch2 keeps its earlier value.
                                            ch2 = (anss[j].split("~")[1].equals(String.valueOf(k))) ? "checked" : "";
                                        }
                                        htmlCode.append("<label><div class='anslabel'><div class=''><input type='radio' " + ch2 + " name='c" + qno + j + "' class='cls" + qno + "' id='cls" + qno + "' value='" + k + "' qno='" + qno + "' onchange='onCheckChecked(this)' tra='true'></div><div>" + choices.getJSONObject(k).getString("text") + "</div></div></label>");
                                    }
                                    htmlCode.append("</div>");
                                }
                            }
                        } else if (!questionobj.getString("questiontype").equals("P") && questionobj.getString("answertype").equals("TX")) {
                            // A saved TX answer is refilled, escaped through attrValue; otherwise
                            // the input starts empty.
                            if (radios.has(String.valueOf(qno))) {
                                htmlCode.append("<div class='anslabel'><div class='radiost'>Your Answer : <input type='text' name='" + qno + "'  onkeyup='onlynumbers(this);onCheckChecked(this)' type='number' inputmode='numeric' class='tinput' value='" + attrValue(radios.getString(String.valueOf(qno))) + "'></div></div>");
                            } else
                                htmlCode.append("<div class='anslabel'><div class='radiost'>Your Answer : <input type='text' name='" + qno + "'  onkeyup='onlynumbers(this);onCheckChecked(this)' type='number' inputmode='numeric' class='tinput'></div></div>");
                        }
                        htmlCode.append("</div> <!--answer choices end-->");
                        htmlCode.append("<div class='validatediv'><input type='button' value='Clear Selection' class='validate' onclick='clearQuestion(\"" + qno + "\")'/> </div>");
                        htmlCode.append("</div><!--Question End-->");

                    } else {
                        htmlCode.append("<!--para--><div class='paratext' qno='" + (qno + 1) + "'>" + question + "</div>");
                    }
                }
                htmlCode.append("</div><!--Listview End-->");
                htmlCode.append("<br><div class='submitdiv1'><input type='button' value='Submit' class='submit' onclick='submitScore()'/></div>");
                htmlCode.append("<br></div>");
                htmlCode.append("<div class='ttoreview advert' style='display:none;'><strong>No Questions Marked for review</strong></div>");
                htmlCode.append("<div class='tunanswered advert' style='display:none;'><strong>All Questions Are Answered</strong></div>");
                htmlCode.append("<div class='tcorrect advert' style='display:none;'><strong>No Correct Answers found</strong></div>");
                htmlCode.append("<div class='twrong advert' style='display:none;'><strong>No Wrong Answers found</strong></div>");
                htmlCode.append("<div class='advert'>You can take same test on our website for free @ <strong>www.quizsite.example</strong></div><br>");
                htmlCode.append("<script src='myscript.js'></script>");
                htmlCode.append("<script src=\"sticky.js\"></script>");
                htmlCode.append("</body></htm>");
            }
        } catch (JSONException e) {
        }
        return htmlCode.toString();
    }


    /**
     * Builds the practice page: the saved state is restored and the inputs stay editable, but each
     * question has a Validate button. Tick or cross marks, the correct-option highlight, the TX
     * correct answer and the solution are shown at load only for questions already validated. For
     * the others they are emitted hidden, with ids for the page script to reveal. The correct
     * answers go into currenTestAnswersObj.
     */
    public static String buildRestartPage(String testjson, AppCompatActivity act) {
        SharedPreferences loPrefs = act.getSharedPreferences("PREV_RESULT_KEY", Context.MODE_PRIVATE);
        // Only currenTestAnswersObj is reset here; the answer and marks maps used by the other
        // builders are left as they are.
        KConstants.currenTestAnswersObj = new JSONObject();
        StringBuilder htmlCode = new StringBuilder();
        htmlCode.append("<html>");
        htmlCode.append("<head><title>quizsite</title>");
        htmlCode.append("<meta charset='utf-8'>");
        htmlCode.append("<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>");
        htmlCode.append("<meta name='viewport' content='" +
            "width=device-width," +
            "minimum-scale=1," +
            "maximum-scale=3'>");
        htmlCode.append(ThemeCssProvider.buildThemeCss());
        htmlCode.append("<link rel='stylesheet' href='math.css'>");
        try {

            if (loPrefs.contains(KConstants.SELECTED_FILE_NAME)) {
                JSONObject savedState = new JSONObject(loPrefs.getString(KConstants.SELECTED_FILE_NAME, null));
                String savedJson = loPrefs.getString(KConstants.SELECTED_FILE_NAME, null);
                JSONObject radios = null;
                JSONObject validate = null;
                int answeredCount = 0;
                if (savedState.has("radios")) {
                    radios = new JSONObject(savedState.getString("radios"));
                    answeredCount = radios.length();
                }
                // validate maps the qno string to a boolean saying whether that question was
                // already checked.
                if (savedState.has("validate")) {
                    validate = new JSONObject(savedState.getString("validate"));
                }
                String totalSeconds ="0";
                if(savedState.has("totalSeconds")){
                    totalSeconds = String.valueOf(savedState.getLong("totalSeconds"));
                }
                JSONObject toreviewmap = null;
                if (savedState.has("toreview")) {
                    toreviewmap = new JSONObject(savedState.getString("toreview"));
                }
                JSONObject testobject = new JSONObject(testjson);
                // As in the other builders, totalquestions is pasted as text into sizeofarr and
                // the header counter.
                String qend = testobject.getString("totalquestions");
                htmlCode.append(imageStyleLinks(testobject));
                htmlCode.append("<script>\n" +
                    "var totalSeconds = "+totalSeconds+";" +
                    "function glocation(){\n}\n" +
                    "var checkedRadios=" + scriptJson(savedJson) + ";\n" +
                    "var myAppName = 'myfakeapp';\n" +
                    "var sizeofarr=" + qend + ";\n" +
                    "</script>");

                htmlCode.append("</head><body>");
                htmlCode.append("<header class='header' id='header' role='banner' >\n" +
                    "        <div class='hactions'>            \n" +
                    "                <a href='#' class='hact active' onclick='showAllQues(this)'><b>Questions</b></a>\n" +
                    "                <a href='#' class='hact' onclick='showAllUnAns(this)'><b>Unanswered</b></a>\n" +
                    "                <a href='#' class='hact' onclick='showToReview(this)'><b>To Review</b></a>\n" +
                    "        </div>\n" +
                    "        <div class='legends'>\n" +
                    "            <span id='score'>Answered " + answeredCount + " of " + (qend) + "</span>\n" +
                    "            <span>Time <span id='timer'>0:00</span></span>\n" +
                    "        </div>\n" +
                    "<span class='currentqno' id='currentqno'></span>" +
                    "    </header>");
                htmlCode.append("<div id='qmainDiv' class='qmainDiv'>");
                htmlCode.append("<div class='floatbutton'><img src='au.png' onclick='scrolltop()' width='35px' height='35px'/><img   width='35px' height='35px' src='ad.png' onclick='scrollbottom()'/> </div>");
                // Both the top and bottom buttons read Restart and call retakeTest.
                htmlCode.append("<div class='submitdiv'><input type='button' value='Restart'class='submit' onclick='retakeTest()'/></div>");
                htmlCode.append("<div class='listview'>");
                JSONArray questions = testobject.getJSONArray("questions");
                int qno = 0;
                for (int i = 0; i < questions.length(); ++i) {

                    JSONObject questionobj = questions.getJSONObject(i);
                    String question = questionobj.getString("question");
                    String quesidForBugRev = QuizPageBuilder.pairKey(questionobj.getString("questionid"), questionobj.getString("questionseq"));
                    String yturl = (questionobj.has("yturl")) ? questionobj.getString("yturl") : "";
                    String yttime = (questionobj.has("yttime")) ? questionobj.getString("yttime") : "";

                    if (!questionobj.getString("questiontype").equals("P")) {
                        qno = qno + 1;

                        // A question missing from validate is treated as not validated, so its
                        // results stay hidden.
                        boolean validated = (validate.has(String.valueOf(qno))) ? validate.getBoolean(String.valueOf(qno)) : false;
                        String[] correctAnswers = new String[]{};
                        if (questionobj.has("correct")) {
                            correctAnswers = questionobj.getString("correct").split(",");
                        }
                        String correctwrong = "";
                        String tr = "";

                        // Check marks are shown only for questions the user has already validated
                        if (validated == true) {
                            boolean ans = false;
                            // The correctness test is the same as on the result page: a numeric
                            // compare for TX and exact string equality otherwise.
                            if (questionobj.has("answertype") && questionobj.getString("answertype").equals("TX")) {
                                if (radios.has(String.valueOf(qno)) && questionobj.has("correct") && questionobj.getString("correct").length() > 0 && radios.getString(String.valueOf(qno)).length() > 0 && Double.parseDouble(questionobj.getString("correct")) == Double.parseDouble(radios.getString(String.valueOf(qno)))) {
                                    ans = true;
                                } else {
                                    ans = false;
                                }
                            } else {
                                if (radios.has(String.valueOf(qno)) && questionobj.has("correct") && questionobj.getString("correct").equals(radios.getString(String.valueOf(qno)))) {
                                    ans = true;
                                } else {
                                    ans = false;
                                }
                            }
                            if (ans) {
                                // Two pairs of spans are produced, stc/stw beside the question
                                // number and vtc/vtw beside the Validate button. Only the one
                                // matching the result is displayed.
                                tr = "<span class='rightcheck' style='display:block;' id='stc" + qno + "'>✔</span><span class='wrongcheck' style='display:none;' id='stw" + qno + "'>✘</span>";
                                correctwrong = "<span class='rightcheck' style='display:block;' id='vtc" + qno + "'>✔</span><span class='wrongcheck' style='display:none;' id='vtw" + qno + "'>✘</span>";
                            } else {
                                tr = "<span class='rightcheck' style='display:none;' id='stc" + qno + "'>✔</span><span class='wrongcheck' style='display:block;' id='stw" + qno + "'>✘</span>";
                                correctwrong = "<span class='rightcheck' style='display:none;' id='vtc" + qno + "'>✔</span><span class='wrongcheck' style='display:block;' id='vtw" + qno + "'>✘</span>";
                            }
                        } else {
                            // For an unvalidated question both marks are present but hidden. This
                            // keeps the ids in the page for a later validation to reveal.
                            tr = "<span class='rightcheck' style='display:none;' id='stc" + qno + "'>✔</span><span class='wrongcheck' style='display:none;' id='stw" + qno + "'>✘</span>";
                            correctwrong = "<span class='rightcheck' style='display:none;' id='vtc" + qno + "'>✔</span><span class='wrongcheck' style='display:none;' id='vtw" + qno + "'>✘</span>";
                        }
                        // The correct value is stored under the qno string, and an empty String
                        // array is stored when the key is missing.
                        KConstants.currenTestAnswersObj.put(String.valueOf(qno), (questionobj.has("correct")) ? questionobj.getString("correct") : new String[]{});

                        String[] anss = new String[]{};
                        if (radios.has(String.valueOf(qno))) {
                            anss = radios.getString(String.valueOf(qno)).split(",");
                        }

                        // As elsewhere, nanswered remains only when radios has no entry for this
                        // qno.
                        String chks = "nanswered";
                        if (anss.length > 0) {
                            chks = "answered";
                        }

                        String check = (toreviewmap != null && toreviewmap.has("r" + qno) && toreviewmap.getBoolean("r" + qno)) ? "checked " : "";
                        // The question header uses a flex row holding the number with its marks
                        // spans, and the video and bug icons, with no marks line.
                        htmlCode.append("<div class='question " + check + chks + "' qno='" + qno + "'><!--Question Start-->" +
                            "<div class='questiontext'><div class='qno' style='width:100%;display:flex;justify-content: space-between;'><span style='display:flex'>Question-" + qno + ": "
                            + tr + " </span></span> <span style='display: flex; align-items: center;'> "+ QuizPageBuilder.videoLink(yturl, yttime, false) + QuizPageBuilder.bugReportIcon(quesidForBugRev) + "<span>" +
                            "</div>" +
                            question + "<div class='review'><label><input type='checkbox' name='r" + qno + "' onchange='onReviewChecked(this)' " + check + "/>Mark for review later</label></div></div>" +
                            "<div class='answerchoices " + chks + "'><!--answer choices Start-->");
                        JSONArray answsers = questionobj.getJSONArray("answers");
                        if (answsers.length() > 1) {
                            for (int j = 0; j < answsers.length(); ++j) {

                                JSONObject anwser = answsers.getJSONObject(j);
                                String ch2 = "";
                                String pm = "";
                                // Correct options are highlighted only after validation, so an
                                // unvalidated question gives no hint of its answer.
                                if (validated == true && correctAnswers.length > 0 && Arrays.asList(correctAnswers).contains(String.valueOf(j))) {
                                    pm = "radPrevCorrect";
                                }
                                if (anss.length > 0 && Arrays.asList(anss).contains(String.valueOf(j))) {
                                    ch2 = "checked";
                                }

                                if (questionobj.getString("answertype").equals("R")) {
                                    htmlCode.append("<label><div class='anslabel'><div class='radiost " + pm + "'><input type='radio' name='" + qno + "' value='" + j + "' onchange='onCheckChecked(this)' " + ch2 + "></div><div>" + anwser.getString("text") + "</div></div></label>");
                                } else if (questionobj.getString("answertype").equals("C")) {
                                    htmlCode.append("<label><div class='anslabel'><div class='radiost " + pm + "'><input type='checkbox' name='" + qno + "' value='" + j + "' onchange='onCheckChecked(this)' " + ch2 + "></div><div>" + anwser.getString("text") + "</div></div></label>");
                                } else if (questionobj.getString("answertype").equals("TR")) {
                                    htmlCode.append("<div class='trdiv'><div> <b><u>" + anwser.getString("fieldname") + "</u></b></div>");
                                    JSONArray choices = anwser.getJSONArray("choices");
                                    for (int k = 0; k < choices.length(); ++k) {

                                        String ch = pm;
                                        // A TR field's correct choice is highlighted only when
                                        // validated and when the correct list has an entry for
                                        // field j. Otherwise ch keeps the value of pm.
                                        if (validated == true && correctAnswers.length > 0 && correctAnswers.length > j) {
                                            ch = (correctAnswers[j].split("~")[1].equals(String.valueOf(k))) ? "radPrevCorrect" : "";
                                        }
                                        if (anss.length > j) {
                                            ch2 = (anss[j].split("~")[1].equals(String.valueOf(k))) ? "checked" : "";
                                        }
                                        htmlCode.append("<label><div class='anslabel'><div class='radiost " + ch + "'><input type='radio' " + ch2 + " name='c" + qno + j + "' class='cls" + qno + "' id='cls" + qno + "' value='" + k + "' qno='" + qno + "' onchange='onCheckChecked(this)' tra='true'></div><div>" + choices.getJSONObject(k).getString("text") + "</div></div></label>");
                                    }
                                    htmlCode.append("</div>");
                                }
                            }
                        } else if (!questionobj.getString("questiontype").equals("P") && questionobj.getString("answertype").equals("TX")) {
                            if (radios.has(String.valueOf(qno))) {
                                // The TX correct answer is emitted hidden with id "ctw" plus qno,
                                // to be revealed by the page script. Unlike the other restart
                                // markers, it stays hidden even for a question already validated.
                                htmlCode.append("<div class='anslabel'><div class='radiost'>Your Answer : <input type='text' name='" + qno + "'  onkeyup='onlynumbers(this);onCheckChecked(this)' type='number' inputmode='numeric' class='tinput' value='" + attrValue(radios.getString(String.valueOf(qno))) + "'></div></div><div class='anslabel correctans'  style='display:none;' id='ctw" + qno + "'> Correct Ans is : " + questionobj.getString("correct") + "</div>");
                            } else
                                htmlCode.append("<div class='anslabel'><div class='radiost'>Your Answer : <input type='text' name='" + qno + "'  onkeyup='onlynumbers(this);onCheckChecked(this)' type='number' inputmode='numeric' class='tinput'></div></div><div class='anslabel correctans' style='display:none;' id='ctw" + qno + "'> Correct Ans is : " + questionobj.getString("correct") + "</div>");
                        }
                        htmlCode.append("</div> <!--answer choices end-->");
                        // validateQuestion gets qno as a quoted string. The vtc and vtw marks sit
                        // beside the button.
                        htmlCode.append("<div class='validatediv'><input type='button' value='Validate' class='validate' onclick='validateQuestion(\"" + qno + "\")'/> " + correctwrong + "</div>");
                        // The solution is hidden until the question has been validated, and shown
                        // at load for one already validated.
                        String disp = "style='display:none;'";
                        if (validated == true) {
                            disp = "style='display:block;'";
                        }
                        // Every question gets a solution block with id "sol" plus qno, so the
                        // script always finds one. "N.A." stands in when the solution text is
                        // absent or empty.
                        String sol = (questionobj.has("solution") && questionobj.getString("solution").length() > 0) ?
                            "<div class='solution' " + disp + " id='sol" + qno + "'><div class='sno' style='display: flex; align-items: center;justify-content: space-between;'>Solution: " + QuizPageBuilder.videoLink(yturl, yttime, true) + " </div> " + questionobj.getString("solution") + "</div>" : "<div class='solution' " + disp + " id='sol" + qno + "'><div class='sno' style='display: flex; align-items: center;justify-content: space-between;'>Solution: " + QuizPageBuilder.videoLink(yturl, yttime, true) + " </div> N.A. </div>";
                        htmlCode.append(sol);
                        htmlCode.append("</div><!--Question End-->");

                    } else {
                        // Paragraphs take the next question's number, as in the other builders.
                        htmlCode.append("<!--para--><div class='paratext' qno='" + (qno + 1) + "'>" + question + "</div>");
                    }
                }
                htmlCode.append("</div><!--Listview End-->");
                htmlCode.append("<br><div class='submitdiv1'><input type='button' value='Restart' class='submit' onclick='retakeTest()'/></div>");
                htmlCode.append("<br></div>");
                htmlCode.append("<div class='ttoreview advert' style='display:none;'><strong>No Questions Marked for review</strong></div>");
                htmlCode.append("<div class='tunanswered advert' style='display:none;'><strong>All Questions Are Answered</strong></div>");
                htmlCode.append("<div class='tcorrect advert' style='display:none;'><strong>No Correct Answers found</strong></div>");
                htmlCode.append("<div class='twrong advert' style='display:none;'><strong>No Wrong Answers found</strong></div>");
                htmlCode.append("<div class='advert'>You can take same test on our website for free @ <strong>www.quizsite.example</strong></div><br>");
                // The page scripts come last, after the hidden stc, vtc, ctw and sol elements they
                // may toggle have been emitted.
                htmlCode.append("<script src='myscript.js'></script>");
                htmlCode.append("<script src=\"sticky.js\"></script>");
                htmlCode.append("</body></htm>");
            }
        } catch (JSONException e) {
        }
        return htmlCode.toString();
    }
}
