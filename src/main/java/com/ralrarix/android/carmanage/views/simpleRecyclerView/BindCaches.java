/*
 * Declares an empty class with no fields or methods.
 */
package com.ralrarix.android.carmanage.views.simpleRecyclerView;

public class BindCaches {
}
