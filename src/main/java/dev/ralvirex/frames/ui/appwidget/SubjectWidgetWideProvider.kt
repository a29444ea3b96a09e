package dev.ralvirex.frames.ui.appwidget

/** The wide subject widget (res/xml/subject_widget_wide_info.xml); it draws like the square one. */
class SubjectWidgetWideProvider : SubjectWidgetProvider()
