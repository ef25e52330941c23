package com.melvivio.crm.classes.stickNotes.adapter

import android.content.Context

import com.melvivio.crm.R

/**
 * Maps a "sticky-*" key, matched ignoring case, to a resolved color int. The keys are the same
 * ones stickyNotesAdapter uses for card backgrounds.
 */
fun convertColor(color: String, context: Context): Int {
    if (color.equals("sticky-green", true)) {
        return context.resources.getColor(R.color.notes_green)
    } else if (color.equals("sticky-orange", true)) {
        return context.resources.getColor(R.color.notes_orange)
    } else if (color.equals("sticky-white", true)) {
        return context.resources.getColor(R.color.white_color)
    } else if (color.equals("sticky-purple", true)) {
        return context.resources.getColor(R.color.notes_purple)
    } else if (color.equals("sticky-gray", true)) {
        return context.resources.getColor(R.color.notes_grey)
    } else if (color.equals("sticky-pink", true)) {
        return context.resources.getColor(R.color.notes_pink)
    } else if (color.equals("sticky-blue", true)) {
        return context.resources.getColor(R.color.notes_blue)
    }
    // Any key not listed above, an empty string included, falls back to white.
    return context.resources.getColor(R.color.white_color)
}
