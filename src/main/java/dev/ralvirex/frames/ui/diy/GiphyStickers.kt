/*
 * Fetches GIPHY sticker results and turns them into Sticker items that each carry a preview URL
 * and a download URL. Both search and trending run their Retrofit call on the IO dispatcher and
 * send the fixed "g" rating. Each then passes the parsed GiphyResponse through toStickers, which
 * drops unusable entries. The Retrofit client is built once, lazily, and both calls share it.
 */
package dev.ralvirex.frames.ui.diy

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Sticker (GIF) search backed by GIPHY.
 *
 * NOTE: GIPHY stickers search/trending endpoints require an API key.
 */
object GiphyStickers {
    /**
     * Built by create() on the first search or trending call, then reused.
     */
    private val api: Api by lazy { create() }

    private const val RATING = "g"
    /**
     * Any Throwable from the request or from parsing yields an empty list, so a failed call looks
     * the same to callers as a query with no matches.
     */
    suspend fun search(apiKey: String, query: String, limit: Int = 40): List<Sticker> = withContext(Dispatchers.IO) {
        try {
            val resp = api.search(apiKey, query, limit, RATING)
            return@withContext toStickers(resp)
        } catch (_: Throwable) {
            return@withContext emptyList()
        }
    }

    suspend fun trending(apiKey: String, limit: Int = 40): List<Sticker> = withContext(Dispatchers.IO) {
        try {
            val resp = api.trending(apiKey, limit, RATING)
            return@withContext toStickers(resp)
        } catch (_: Throwable) {
            return@withContext emptyList()
        }
    }

    /**
     * Skips any item that lacks an id, lacks images, or has a blank or missing preview or download
     * URL. Example: an item with only original set gets no preview and is dropped. An item with
     * only fixed_width_still uses that one URL for both preview and download.
     */
    private fun toStickers(resp: GiphyResponse): List<Sticker> {
        val items = resp.data ?: emptyList()
        return items.mapNotNull { item ->
            val id = item.id ?: return@mapNotNull null
            val imgs = item.images ?: return@mapNotNull null
            // The preview prefers the still frame over the animated fixed-width image. The
            // download prefers original_still, then fixed_width_still, then the animated original.
            val preview = imgs.fixedWidthStill?.url ?: imgs.fixedWidth?.url
            val download = imgs.originalStill?.url ?: imgs.fixedWidthStill?.url ?: imgs.original?.url
            if (preview.isNullOrBlank() || download.isNullOrBlank()) return@mapNotNull null
            Sticker(id = id, previewUrl = preview, downloadUrl = download)
        }
    }

    private fun create(): Api {
        val gson = Gson()
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.giphy.com/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        return retrofit.create(Api::class.java)
    }

    interface Api {
        @GET("v1/stickers/search")
        suspend fun search(
            @Query("api_key") apiKey: String,
            @Query("q") query: String,
            @Query("limit") limit: Int,
            @Query("rating") rating: String
        ): GiphyResponse

        @GET("v1/stickers/trending")
        suspend fun trending(
            @Query("api_key") apiKey: String,
            @Query("limit") limit: Int,
            @Query("rating") rating: String
        ): GiphyResponse
    }

    // Data models (parse only what we need)
    class GiphyResponse(@SerializedName("data") val data: List<GiphyGif>?)
    /**
     * Every field is nullable, so absent JSON keys parse as null and are filtered out in
     * toStickers.
     */
    class GiphyGif(
        @SerializedName("id") val id: String?,
        @SerializedName("images") val images: GiphyImages?
    )
    class GiphyImages(
        @SerializedName("fixed_width") val fixedWidth: GiphyImage?,
        @SerializedName("fixed_width_still") val fixedWidthStill: GiphyImage?,
        @SerializedName("original") val original: GiphyImage?,
        @SerializedName("original_still") val originalStill: GiphyImage?
    )
    class GiphyImage(@SerializedName("url") val url: String?)

    // Public sticker item
    class Sticker(val id: String, val previewUrl: String, val downloadUrl: String)
}
