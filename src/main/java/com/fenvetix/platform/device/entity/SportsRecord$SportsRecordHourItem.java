package com.fenvetix.platform.device.entity;

public class SportsRecord$SportsRecordHourItem {
  private int steps;

  public final int getSteps() {
    return steps;
  }

  public final void setSteps(int steps) {
    this.steps = steps;
  }

  private int calories;

  public final int getCalories() {
    return calories;
  }

  public final void setCalories(int calories) {
    this.calories = calories;
  }

  private int status;

  public final int getStatus() {
    return status;
  }

  public final void setStatus(int status) {
    this.status = status;
  }

  private int distance;

  public final int getDistance() {
    return distance;
  }

  public final void setDistance(int distance) {
    this.distance = distance;
  }

  private int heartRate;

  public final int getHeartRate() {
    return heartRate;
  }

  public final void setHeartRate(int heartRate) {
    this.heartRate = heartRate;
  }

  private int intensity;

  public final int getIntensity() {
    return intensity;
  }

  public final void setIntensity(int intensity) {
    this.intensity = intensity;
  }

  private int activeMinutes;

  public final int getActiveMinutes() {
    return activeMinutes;
  }

  public final void setActiveMinutes(int activeMinutes) {
    this.activeMinutes = activeMinutes;
  }
  private int sedentaryMinutes;

  public final int getSedentaryMinutes() {
    return sedentaryMinutes;
  }

  public final void setSedentaryMinutes(int sedentaryMinutes) {
    this.sedentaryMinutes = sedentaryMinutes;
  }
}
