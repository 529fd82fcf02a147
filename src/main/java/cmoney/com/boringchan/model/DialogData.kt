package cmoney.com.boringchan.model

/**
 * A dialog for MainActivity to show: title, message and up to two buttons, each shown only when
 * its title is set. An empty DialogData shows nothing.
 */
class DialogData(
    val title: String? = null,
    val message: String? = null,
    val positiveTitle: String? = null,
    val positiveAction: (() -> Unit)? = null,
    val negativeTitle: String? = null,
    val negativeAction: (() -> Unit)? = null
)
