package app.speech.eval;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Speech evaluation's markup of a read text against the engine's word scores, and its fluency. */
@RunWith(RobolectricTestRunner.class)
public class EvalUtilsTest {

    @Test
    public void ignoredTagIsKeptWholeBetweenTheColouredWords() throws Exception {
        JSONObject result = new JSONObject("{\"details\":[{\"char\":\"你\",\"score\":90},{\"char\":\"好\",\"score\":40}]}");
        // on a daemon thread, bounded: a tag that never ends would loop for ever
        assertEquals("<font color='g'>你</font><ig>(注)</ig><font color='r'>好</font>", CompletableFuture.supplyAsync(
                () -> EvalUtils.markupWords("你<ig>(注)</ig>好", result, 60, "g", "r", "m", "ig")).get(10, TimeUnit.SECONDS));
    }

    @Test
    public void aRealtimeResultWithNoDetailsYetCountsNoCharacters() throws Exception {
        assertEquals(0, EvalUtils.calcSafeCharCount(new JSONObject("{\"result\":{\"realtime_details\":[]}}"), 3));
    }

    @Test
    public void speedIsTheLevelThatMostDetailsHave() throws Exception {
        JSONObject result = new JSONObject("{\"details\":[{\"fluency\":{\"speed\":1}},{\"fluency\":{\"speed\":1}},{\"fluency\":{\"speed\":2}}]}");
        assertEquals(FluencyResult.SPEED_MEDIUM, FluencyResult.fromDetails(result).speed);
    }
}
