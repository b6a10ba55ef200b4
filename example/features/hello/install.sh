#!/bin/sh
echo "$GREETING" > /hello.txt
