/*
 * Lets screens report an item tap by tag; MainActivity logs it.
 */
package barcodescanner.listeners;

public interface HistroyItemClickListener {
    void itemClicked(String tag);
}
