/*
 * Robolectric tests drive QuizPageBuilder's four page builders with one fixed five-entry test JSON
 * and, where needed, a saved attempt in SharedPreferences. They then check HTML fragments and the
 * answer and marks maps the builders leave in KConstants. The paragraph entry is not numbered, so
 * questionseq 3 becomes question 2 and so on. Since KConstants is static and shared, every test
 * relies on setUp and tearDown restoring it.
 */
package quiz.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.examsnet.commonframework.constants.KConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Robolectric runner supplies working SharedPreferences and captures toasts for ShadowToast.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizPageBuilderTest {

    // R, a paragraph, C, TR and TX questions
    private static final String TEST = "{'totalquestions':'4','questionImages':'img1.css','questions':["
        + "{'question':'Capital?','questionid':'11','questionseq':'1','questiontype':'Q','answertype':'R','correct':'1',"
        + "'quesmarks':'2','quesnegmarks':'0.5','solution':'Paris it is','yturl':'https://video.example/v','yttime':'30',"
        + "'answers':[{'text':'Rome'},{'text':'Paris'}]},"
        + "{'question':'Read this passage','questionid':'12','questionseq':'2','questiontype':'P'},"
        + "{'question':'Primes?','questionid':'13','questionseq':'3','questiontype':'Q','answertype':'C','correct':'0,2',"
        + "'answers':[{'text':'2'},{'text':'4'},{'text':'5'}]},"
        + "{'question':'Match','questionid':'14','questionseq':'4','questiontype':'Q','answertype':'TR','correct':'0~1,1~0',"
        + "'answers':[{'fieldname':'F1','choices':[{'text':'x'},{'text':'y'}]},{'fieldname':'F2','choices':[{'text':'x'},{'text':'y'}]}]},"
        + "{'question':'6 times 7?','questionid':'15','questionseq':'5','questiontype':'Q','answertype':'TX','correct':'42','answers':[]}]}";

    // question 1 unanswered and marked for review, 2 right, 3 wrong, 4 right as a number; 2 validated
    private static final String SAVED = "{'radios':{'2':'0,2','3':'0~0,1~0','4':'42.0'},'toreview':{'r1':true},"
        + "'validate':{'2':true},'totalSeconds':75,'timer':'0:1:15'}";

    /**
     * Last piece of the page head; a page ending with it has no body, which is how the failure
     * tests spot an early stop.
     */
    private static final String BARE_HEAD_END = "<link rel='stylesheet' href='math.css'>";

    /**
     * Context through which the builders read saved state and show toasts.
     */
    private AppCompatActivity act;

    @Before
    public void setUp() {
        // get() creates the activity without running its lifecycle, which is enough for
        // getSharedPreferences.
        act = Robolectric.buildActivity(AppCompatActivity.class).get();
        // The builders form every preference key from this name, so it must match the keys written
        // in save().
        KConstants.SELECTED_FILE_NAME = "test1";
    }

    @After
    public void tearDown() {
        // Restores KConstants defaults, because static values changed by one test would otherwise
        // leak into the next.
        KConstants.realscore = true;
        KConstants.positive = 1;
        KConstants.negative = 0;
        KConstants.isDebug = false;
        KConstants.currentTheme = "lightTheme";
    }

    /**
     * Writes a saved attempt plus stored result fragments; the history key has no '~' while the
     * others do, and commit() stores them before any builder reads them.
     */
    private void save() {
        act.getSharedPreferences("PREV_RESULT_KEY", 0).edit()
            .putString("test1", SAVED)
            .putString("test1~FULL_TEST_RESULT", "<span>Score 2 of 4</span>")
            .putString("test1~FULL_TEST_CHART", QuizPageBuilder.chartData(1, 2, 1))
            .putString("test1~FULL_TEST_SCORE", "<script>var score = 2;</script>")
            .putString("test1HISTORY_PREV_RESULT_TABLE", "<tr><td>1</td><td>today</td><td>2</td></tr>")
            .commit();
    }

    @Test
    public void testPageHasEveryQuestionAndRecordsItsKey() throws Exception {
        String page = QuizPageBuilder.buildTestPage(TEST);

        assertTrue(page.contains("<link rel='stylesheet' href='img1.css'>"));
        // Four, not five: the paragraph is not counted, and nothing is answered on a fresh test
        // page.
        assertTrue(page.contains("Answered 0 of 4"));
        // quesmarks "2" and quesnegmarks "0.5" print as doubles, with the sign added only in the
        // page.
        assertTrue(page.contains("Question-1: </span><span class='marks'>Marks: <span class='pmarks'>+2.0 </span>, <span class='nmarks'> -0.5</span>"));
        assertTrue(page.contains("<input type='radio' name='1' value='1'"));
        // the paragraph carries the number of the question after it and is not counted itself
        assertTrue(page.contains("<div class='paratext' qno='2'>Read this passage</div>"));
        // Question 2 gives no marks, so the KConstants defaults 1 and 0 appear as "+1.0" and
        // "-0.0".
        assertTrue(page.contains("Question-2: </span><span class='marks'>Marks: <span class='pmarks'>+1.0 </span>, <span class='nmarks'> -0.0</span>"));
        for (int j = 0; j < 3; j++)
            assertTrue(page.contains("<input type='checkbox' name='2' value='" + j + "'"));
        // Each TR row is named 'c' plus question number plus row index, giving c30 and c31 for
        // question 3.
        assertTrue(page.contains("name='c30' class='cls3' id='cls3' value='1'"));
        assertTrue(page.contains("name='c31'"));
        assertTrue(page.contains("<input type='text' name='4'"));
        assertFalse(page.contains("Question-5"));
        assertTrue(page.contains("onclick='submitScore()'"));

        // Keys are displayed question numbers, not questionid, so "2" holds the C question's
        // "0,2".
        assertEquals("0,2", KConstants.currenTestAnswers.getJSONObject("2").getString("answer"));
        assertEquals("TX", KConstants.currenTestAnswers.getJSONObject("4").getString("answertype"));
        // Marks are kept as strings and n is stored without its minus sign.
        assertEquals("2.0", KConstants.currentTestMarks.getJSONObject("1").getString("p"));
        assertEquals("0.5", KConstants.currentTestMarks.getJSONObject("1").getString("n"));
    }

    @Test
    public void settingsMarksReplaceTheTestsOwnWhenRealscoreIsOff() throws Exception {
        // With realscore off, the settings marks 4 and 1 replace every question's own, including
        // question 1's 2 and 0.5.
        KConstants.realscore = false;
        KConstants.positive = 4;
        KConstants.negative = 1;
        String page = QuizPageBuilder.buildTestPage(TEST);

        assertTrue(page.contains("<span class='pmarks'>+4.0 </span>, <span class='nmarks'> -1.0</span>"));
        assertFalse(page.contains("+2.0"));
        assertEquals("4.0", KConstants.currentTestMarks.getJSONObject("1").getString("p"));
        assertEquals("1.0", KConstants.currentTestMarks.getJSONObject("1").getString("n"));
    }

    @Test
    public void resumePageRestoresSavedAnswersReviewMarksAndTime() throws Exception {
        save();
        String page = QuizPageBuilder.buildReviewPage(TEST, act);

        // totalSeconds and the whole SAVED JSON are copied into page script unchanged.
        assertTrue(page.contains("var totalSeconds = 75;"));
        assertTrue(page.contains("var checkedRadios=" + SAVED + ";"));
        // Three keys under radios (2, 3, 4) give three answered.
        assertTrue(page.contains("Answered 3 of 4"));
        // toreview r1 true keeps question 1 flagged and unanswered while it has no saved answer.
        assertTrue(page.contains("<div class='question checked nanswered' qno='1'>"));
        assertTrue(page.contains("name='r1' onchange='onReviewChecked(this)' checked  />"));
        // The saved "0,2" is split so that only checkboxes 0 and 2 come back checked.
        assertTrue(page.contains("name='2' value='0' onchange='onCheckChecked(this)' checked>"));
        assertTrue(page.contains("name='2' value='1' onchange='onCheckChecked(this)' >"));
        assertTrue(page.contains("name='2' value='2' onchange='onCheckChecked(this)' checked>"));
        assertTrue(page.contains("class='tinput' value='42.0'>"));
        // "0~0,1~0" selects column 0 in both rows, so c30 value 0 is checked and c31 value 1 is
        // not.
        assertTrue(page.contains("<input type='radio' checked name='c30' class='cls3' id='cls3' value='0' qno='3' onchange='onCheckChecked(this)' tra='true'>"));
        assertTrue(page.contains("<input type='radio'  name='c31' class='cls3' id='cls3' value='1' qno='3'"));
        // Resuming still records the correct key, not the saved answer.
        assertEquals("0~1,1~0", KConstants.currenTestAnswers.getJSONObject("3").getString("answer"));
    }

    @Test
    public void resultPageMarksEachQuestionAndShowsTheStoredResult() {
        save();
        // isDebug turns on the colour toast checked below.
        KConstants.isDebug = true;
        String page = QuizPageBuilder.buildResultPage(TEST, act);

        assertTrue(page.contains("<span>Score 2 of 4</span>"));
        assertTrue(page.contains("<tr><td>1</td><td>today</td><td>2</td></tr>"));
        assertTrue(page.contains("var chartdata = [['Correct',2]"));
        assertTrue(page.contains("<script>var score = 2;</script>"));
        // Class per question: 1 has no answer, 2 matches "0,2", and 3's "0~0,1~0" differs from
        // "0~1,1~0".
        assertTrue(page.contains("<div class='question checked unanswered  ' qno='1'"));
        assertTrue(page.contains("<div class='question correct  ' qno='2'"));
        assertTrue(page.contains("<div class='question wrong  ' qno='3'"));
        // TX answers compare as numbers: 42.0 is 42
        assertTrue(page.contains("<div class='question correct  ' qno='4'"));
        assertTrue(page.contains("name='2' value='0' onchange='onCheckChecked(this)' disabled checked>"));
        assertTrue(page.contains("name='2' value='1' onchange='onCheckChecked(this)' disabled >"));
        // Correct options are wrapped in radPrevCorrect; selected ones also stay checked but
        // disabled.
        assertTrue(page.contains("<div class='radiost radPrevCorrect'><input type='checkbox' name='2' value='2' onchange='onCheckChecked(this)' disabled checked>"));
        assertTrue(page.contains("</div> Paris it is</div>"));
        // yttime is appended to yturl as a &t= parameter.
        assertTrue(page.contains("openyoutubeurl(\"https://video.example/v&t=30\")"));
        // Under the light theme the title colour is bkgColor's six-digit tail.
        assertTrue(page.contains("hTitleColor = '#3F51B5';"));
        // The expected text is the raw titleColor and its six-digit tail joined by "<><>".
        assertEquals("#FFFFFFFF<><>FFFFFF", ShadowToast.getTextOfLatestToast());

        KConstants.currentTheme = "darkTheme";
        // Under the dark theme the title colour becomes white.
        assertTrue(QuizPageBuilder.buildResultPage(TEST, act).contains("hTitleColor = '#FFFFFF';"));
    }

    @Test
    public void practicePageShowsMarksAndSolutionsOfValidatedQuestionsOnly() throws Exception {
        save();
        String page = QuizPageBuilder.buildRestartPage(TEST, act);

        // In practice mode every question gets a validate button carrying its number.
        assertTrue(page.contains("onclick='validateQuestion(\"1\")'"));
        // validate {'2':true} shows question 2's tick and solution at load.
        assertTrue(page.contains("<span class='rightcheck' style='display:block;' id='vtc2'>"));
        assertTrue(page.contains("<div class='solution' style='display:block;' id='sol2'>"));
        assertTrue(page.contains("<div class='radiost radPrevCorrect'><input type='checkbox' name='2' value='0'"));
        // Question 1 is not validated, so its checks and solution load hidden.
        assertTrue(page.contains("<span class='rightcheck' style='display:none;' id='vtc1'>✔</span><span class='wrongcheck' style='display:none;' id='vtw1'>"));
        assertTrue(page.contains("<div class='solution' style='display:none;' id='sol1'>"));
        // Option 1 of question 1 is correct but gets no radPrevCorrect until validated.
        assertTrue(page.contains("<div class='radiost '><input type='radio' name='1' value='1'"));
        // Practice mode also maps each question number to its correct answer string.
        assertEquals("0,2", KConstants.currenTestAnswersObj.getString("2"));
    }

    @Test
    public void chartDataListsTheThreeCounts() {
        // Argument order is skipped, correct, wrong, as the expected string shows; save() uses
        // this to store Correct 2.
        assertEquals("<script>var chartdata = [['Correct',3],['Wrong', 2],['Skipped',1]]</script>",
            QuizPageBuilder.chartData(1, 3, 2));
    }

    @Test
    public void imageStylesComeFromTheCdnOnlyWhenItIsHttps() {
        // Adds the HTTPS flag and a comma list of CDN style sheet names before questionImages.
        String cdn = TEST.replace("'questionImages'", "'is_cdn_https':true,'questionImagesCdn':'a.css,b.css','questionImages'");
        String page = QuizPageBuilder.buildTestPage(cdn);
        // Each listed name becomes its own link, in list order, and the local questionImages sheet
        // is dropped.
        assertTrue(page.contains("<link rel='stylesheet' href='https://quizsite.example/cdn/img/a.css'><link rel='stylesheet' href='https://quizsite.example/cdn/img/b.css'>"));
        assertFalse(page.contains("href='img1.css'"));
        // The cdn string holds only one "true", so replace turns off just the flag and the local
        // sheet returns.
        assertTrue(QuizPageBuilder.buildTestPage(cdn.replace("true", "false")).contains("href='img1.css'"));
    }

    @Test
    public void malformedTestOrNoSavedStateGivesTheBarePageHead() {
        // Truncated JSON fails to parse, leaving only the head.
        assertTrue(QuizPageBuilder.buildTestPage("{'questions':").endsWith(BARE_HEAD_END));
        // No save() here, so with no saved attempt each of these builders returns only the head.
        assertTrue(QuizPageBuilder.buildReviewPage(TEST, act).endsWith(BARE_HEAD_END));
        assertTrue(QuizPageBuilder.buildResultPage(TEST, act).endsWith(BARE_HEAD_END));
        assertTrue(QuizPageBuilder.buildRestartPage(TEST, act).endsWith(BARE_HEAD_END));
    }

    @Test
    public void pageHeadCarriesTheThemesColours() {
        String light = QuizPageBuilder.buildTestPage(TEST);
        // "#FF3F51B5" and "#FFFFFFFF" lose their first three characters in the header rule.
        assertTrue(light.contains(".header{background-color:#3F51B5;color:#FFFFFF;}"));
        // Only the dark and black themes add a body rule.
        assertFalse(light.contains("body{"));
        KConstants.currentTheme = "blackTheme";
        assertTrue(QuizPageBuilder.buildTestPage(TEST).contains("body{background-color:#000000;color:#eeeeee;}"));
    }
}
