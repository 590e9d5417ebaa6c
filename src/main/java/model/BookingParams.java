package model;

public class BookingParams {
}
