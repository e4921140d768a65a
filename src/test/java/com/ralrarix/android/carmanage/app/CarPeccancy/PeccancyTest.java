/*
 * Opens a car's violation list with a plate in the extras and checks that only that car's
 * violations show. The screen's texts are read once a known violation appears.
 */
package com.ralrarix.android.carmanage.app.CarPeccancy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.app.CarPeccancy.UI.PeccancyLisyActivity;

import org.junit.Test;

import java.util.List;

/** Violations: the list of a car, as the manager's car detail opens it with the plate. */
public class PeccancyTest extends AppTest
{
    @Test
    public void listFilteredByPlate()
    {
        signIn("overseer");
        Bundle extras = new Bundle();
        extras.putString("plateNumber", "京A10001");
        PeccancyLisyActivity list = open(PeccancyLisyActivity.class, extras);
        View root = list.getWindow().getDecorView();
        // The list loads after the screen opens, so the test waits for one violation's text before
        // reading the rest.
        waitFor(() -> visibleTexts(root).contains("超速20%以下"));
        List<String> texts = visibleTexts(root);
        assertTrue(texts.containsAll(asList("京A10001", "2026-03-06 09:12:00", "环城高速K12")));
        // A plate from the other department must be absent, which shows the list is filtered by
        // plate.
        assertFalse(texts.contains("京B20002"));
    }
}
