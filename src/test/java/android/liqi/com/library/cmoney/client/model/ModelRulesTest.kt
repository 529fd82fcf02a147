/*
 * Checks model rules with plain JUnit and no Android runtime: the Article deserializer's https
 * avatars, type mapping and stock info, StockSignal's condition codes 1 to 15, and how
 * PostArticleResponse and MonitorConditionUpdate turn a response code into a meaning.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelRulesTest {

    /**
     * Only Article has a custom adapter, and every other type is read by Gson's reflection.
     */
    private val articleGson = GsonBuilder()
        .registerTypeAdapter(Article::class.java, Article.Deserializer())
        .create()

    @Test
    fun `article deserializer forces https avatars on the article and its replies`() {
        val json = """
            {"ArticleId":1,"ArticleType":"1","AuthorName":"a","AuthorImage":"http://img/a.png",
             "ReplyArticle":[{"ArticleId":2,"ArticleType":"3","AuthorName":"b","AuthorImage":"http://img/b.png"}]}
        """
        val article = articleGson.fromJson(json, Article::class.java)

        assertEquals("https://img/a.png", article.avatar)
        // ArticleType "1" maps to NORMAL_POST.
        assertEquals(ArticleInfo.ArticleType.NORMAL_POST, article.type)
        assertEquals("https://img/b.png", article.replyArticles.single().avatar)
        // A missing StockInfo becomes an empty list, so stockInfo reads null and can be added to.
        assertNull(article.stockInfo)
        article.updateStockInfo("2330")
        assertEquals("2330", article.stockInfo?.key)
        // A reply list given as JSON null is skipped, and the article still reads
        val noReplies = articleGson.fromJson("""{"ArticleId":3,"AuthorImage":"http://img/c.png","ReplyArticle":null}""", Article::class.java)
        assertEquals("https://img/c.png", noReplies.avatar)
    }

    @Test
    fun `stock signal conditions set by code read back by the same code`() {
        val signal = StockSignal("2330")
        (1..15).forEach { code ->
            signal.setCondition(code, true)
            // The message names the code, so a failure shows which iteration broke.
            assertTrue("code $code", signal.getCondition(code))
            signal.setCondition(code, false)
            assertFalse("code $code", signal.getCondition(code))
        }
        // goldCross reads the same flag as code 8, and deadCross the same flag as code 15.
        signal.setCondition(8, true)
        assertTrue(signal.goldCross)
        signal.setCondition(15, true)
        assertTrue(signal.deadCross)
        // An unknown code changes nothing and reads as false.
        signal.setCondition(16, true)
        assertFalse(signal.getCondition(16))
    }

    @Test
    fun `response codes map to their meaning`() {
        // 701027 maps to POST_LIMIT. A code without its own mapping, such as 1, falls back to
        // UNKNOWN.
        assertEquals(PostArticleResponse.Failure.POST_LIMIT, PostArticleResponse(responseCode = 701027).failure)
        assertEquals(PostArticleResponse.Failure.UNKNOWN, PostArticleResponse(responseCode = 1).failure)

        // The success flag decides over the error code. The same 10001 reads SUCCESS here and
        // TRIAL_LIMIT below, where the flag is false.
        assertEquals(
            MonitorConditionUpdate.Response.SUCCESS,
            MonitorConditionUpdate(true, MonitorConditionUpdate.Error(10001)).response
        )
        assertEquals(
            MonitorConditionUpdate.Response.TRIAL_LIMIT,
            MonitorConditionUpdate(false, MonitorConditionUpdate.Error(10001)).response
        )
        // With no arguments, the defaults read FAILURE.
        assertEquals(MonitorConditionUpdate.Response.FAILURE, MonitorConditionUpdate().response)
    }
}
