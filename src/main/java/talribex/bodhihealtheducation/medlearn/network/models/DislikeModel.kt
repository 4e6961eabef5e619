/*
 * Holds a server reply with a success flag, error code, message and daily like and swipe counts,
 * mapped by Gson through the SerializedName keys. Because every parameter has a default, a missing
 * key keeps false, 0 or an empty string.
 */
package talribex.bodhihealtheducation.medlearn.network.models

import com.google.gson.annotations.SerializedName

data class DislikeModel(
    @SerializedName("diduct_notes")
    val diductNotes: Boolean = false,
    @SerializedName("errorCode")
    val errorCode: String = "",
    @SerializedName("message")
    val message: String = "",
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("swiped_on")
    val swipedOn: Boolean = false,
    @SerializedName("total_slots_booked")
    val totalSlotsBooked: Boolean = false,
    @SerializedName("total_today_likes")
    val totalTodayLikes: Int = 0,
    @SerializedName("total_today_swipe")
    val totalTodaySwipe: Int = 0
)
