package com.fenvetix.cardwatch.activity.sportcircle.presenter;

public interface AddPersonsContract {
}
