/*
 * Runnable posted 400 ms after a page is selected. When it runs, it sets the class name title to
 * the pager adapter's page title for the stored position.
 */
package com.sytalor.im.classes;

class PageTitleUpdater implements Runnable {
    final ClassListFragment classListFragment;
    final int position;

    PageTitleUpdater(ClassListFragment classListFragment, int position) {
        this.classListFragment = classListFragment;
        this.position = position;
    }

    @Override
    public void run() {
        classListFragment.classNameView.setText(classListFragment.pagerAdapter.getPageTitle(position));
    }
}
