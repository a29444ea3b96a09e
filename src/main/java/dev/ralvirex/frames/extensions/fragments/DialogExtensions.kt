/*
 * Kotlin-style wrappers over MaterialAlertDialogBuilder, so a dialog is written as one chain
 * inside mdDialog's block. Each wrapper returns the builder, and the button wrappers drop the
 * which argument and pass only the dialog.
 */
package dev.ralvirex.frames.extensions.fragments

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Builds (does not show) a Material dialog. */
fun Context.mdDialog(options: MaterialAlertDialogBuilder.() -> MaterialAlertDialogBuilder): AlertDialog =
    MaterialAlertDialogBuilder(this).options().create()

fun MaterialAlertDialogBuilder.title(@StringRes title: Int): MaterialAlertDialogBuilder = setTitle(title)

fun MaterialAlertDialogBuilder.message(@StringRes message: Int): MaterialAlertDialogBuilder = setMessage(message)

fun MaterialAlertDialogBuilder.message(message: CharSequence?): MaterialAlertDialogBuilder = setMessage(message)

/**
 * The default onClick does nothing, but the builder still closes the dialog when a button is
 * pressed.
 */
fun MaterialAlertDialogBuilder.positiveButton(
    @StringRes text: Int,
    onClick: (DialogInterface) -> Unit = {}
): MaterialAlertDialogBuilder = setPositiveButton(text) { dialog, _ -> onClick(dialog) }

fun MaterialAlertDialogBuilder.negativeButton(
    @StringRes text: Int,
    onClick: (DialogInterface) -> Unit = {}
): MaterialAlertDialogBuilder = setNegativeButton(text) { dialog, _ -> onClick(dialog) }

/** The checked item is read back from the dialog's list view. */
fun MaterialAlertDialogBuilder.singleChoiceItems(@ArrayRes items: Int, checked: Int): MaterialAlertDialogBuilder =
    setSingleChoiceItems(items, checked, null)

/**
 * With a null listener a tap only moves the check mark, and callers read the choice from the
 * dialog's list view.
 */
fun MaterialAlertDialogBuilder.singleChoiceItems(items: List<String>, checked: Int): MaterialAlertDialogBuilder =
    setSingleChoiceItems(items.toTypedArray(), checked, null)

/**
 * Same as getString, named for use beside the dialog wrappers.
 */
fun Fragment.string(@StringRes res: Int): String = getString(res)
