/*
 * Carries one catalogue wallpaper both as a Room row and as a Parcelable handed between screens.
 * Room builds it through the secondary constructor, which leaves each field that is not stored at
 * its default. The parcel carries all sixteen fields, stored or not, in a fixed order that CREATOR
 * reads back in exactly the same order.
 */
package dev.ralvirex.frames.data.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore

/**
 * One catalogue wallpaper. The table columns are the ones the version-7 migration builds
 * (FramesDatabase); the fields after [size] come from the catalogue JSON only and are not stored.
 */
@Entity(tableName = "wallpapers", primaryKeys = ["url", "type"])
data class Wallpaper(
    val name: String,
    val url: String,
    val author: String? = null,
    @ColumnInfo(defaultValue = "latest") val type: String = "latest",
    val thumbnail: String? = null,
    /** Collection names, separated by commas. */
    val collections: String? = null,
    val dimensions: String? = null,
    val copyright: String? = null,
    val downloadable: Boolean? = null,
    @ColumnInfo(defaultValue = "0") val lock: Boolean? = false,
    val size: Long? = null,
    @Ignore val watch_ad: Boolean? = null,
    @Ignore val depth: Boolean? = null,
    @Ignore val depth_style: String? = null,
    @Ignore val depth_mask_url: String? = null,
    @Ignore val isInFavorites: Boolean = false,
) : Parcelable {

    /** The constructor Room reads rows with. */
    constructor(
        name: String, url: String, author: String?, type: String, thumbnail: String?,
        collections: String?, dimensions: String?, copyright: String?, downloadable: Boolean?,
        lock: Boolean?, size: Long?,
    ) : this(name, url, author, type, thumbnail, collections, dimensions, copyright, downloadable, lock, size, null)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeString accepts null, so absent text fields survive the trip as null.
        listOf(name, url, author, type, thumbnail, collections, dimensions, copyright).forEach(dest::writeString)
        // writeValue tags each value with its type, so a null Boolean or Long stays null instead
        // of becoming false or 0.
        listOf(downloadable, lock, size, watch_ad, depth).forEach(dest::writeValue)
        dest.writeString(depth_style)
        dest.writeString(depth_mask_url)
        dest.writeInt(if (isInFavorites) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Wallpaper> {
            override fun createFromParcel(source: Parcel): Wallpaper {
                val loader = Wallpaper::class.java.classLoader
                // Reads must follow the write order exactly; moving one field shifts every field
                // read after it.
                val s = List(8) { source.readString() }
                val v = List(5) { source.readValue(loader) }
                // A null name or url becomes "" and a null type becomes "latest", the same default
                // the entity declares.
                return Wallpaper(
                    s[0].orEmpty(), s[1].orEmpty(), s[2], s[3] ?: "latest", s[4], s[5], s[6], s[7],
                    v[0] as Boolean?, v[1] as Boolean?, v[2] as Long?, v[3] as Boolean?, v[4] as Boolean?,
                    source.readString(), source.readString(), source.readInt() == 1,
                )
            }

            override fun newArray(size: Int): Array<Wallpaper?> = arrayOfNulls(size)
        }
    }
}
