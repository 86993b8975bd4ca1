package de.rennemex.mlfbase.widgets;

/**
 * The no-data content for the screens built on tabs (RecipesActivity); the same as NoDataFragment.
 */
public class NoDataSupportFragment extends NoDataFragment {
}
