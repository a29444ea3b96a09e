/*
 * Holds the emoji stickers the sticker sheet offers: five categories of sixteen emojis each. They
 * are kept as ordered label-to-list pairs, so the category chips appear in this order.
 */
package dev.ralvirex.frames.ui.diy

/** The emoji stickers of [StickerPickerSheet], by category: chip label to emoji. */
object DiyEmojis {
    val categories: List<Pair<String, List<String>>> = listOf(
        "Love" to listOf("❤️", "🧡", "💛", "💚", "💙", "💜", "🤍", "💕", "💖", "💘", "💝", "😍", "🥰", "😘", "💌", "💋"),
        "Smileys" to listOf("😀", "😄", "😁", "😊", "🙂", "😉", "😎", "🤩", "😇", "🥳", "😜", "🤗", "😴", "🤔", "😢", "😂"),
        "Nature" to listOf("🌸", "🌷", "🌹", "🌻", "🌼", "🌿", "🍀", "🍁", "🌙", "⭐", "✨", "☀️", "🌈", "☁️", "❄️", "🔥"),
        "Food" to listOf("🍓", "🍒", "🍑", "🍋", "🍉", "🍰", "🧁", "🍩", "🍪", "🍫", "☕", "🍵", "🥐", "🍕", "🍔", "🍦"),
        "Things" to listOf("🎀", "🎁", "🎈", "🎉", "📷", "🎵", "🎧", "📚", "✏️", "📌", "🕯️", "💎", "👑", "🦋", "🐾", "✈️"),
    )
}
